package com.lordatra.freezone.model2;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

public final class RequestInfo {
    private String label;

    private ChatUser view;

    private long durationMillis;
    private int flags;

    public RequestInfo() {}

    public RequestInfo(String label, ChatUser view, long durationMillis) {
        this.label = label;
        this.view = view;
        this.durationMillis = durationMillis;
    }

    public RequestInfo(String label, ChatUser view, long durationMillis, int flags) {
        this.label = label;
        this.view = view;
        this.durationMillis = durationMillis;
        this.flags = flags;
    }

    public final long getDurationMillis() {
        return this.durationMillis;
    }

    public final String getLabel() {
        return this.label;
    }

    public final ChatUser getView() {
        return this.view;
    }

    public final int getFlags() {
        return this.flags;
    }

    /**
     * Accepts codes 200 to 399. For example, 304 passes and 404 fails. The response must not be
     * null.
     */
    public static boolean isSuccessful(Response response) {
        return response.code() >= 200 && response.code() < 400;
    }
}
