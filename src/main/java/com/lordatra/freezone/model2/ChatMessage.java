package com.lordatra.freezone.model2;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

public final class ChatMessage {
    private String text;

    private ChatUser sender;

    private long timeMillis;
    private int colorIndex;

    public ChatMessage() {}

    public ChatMessage(String text, ChatUser sender, long timeMillis) {
        this.text = text;
        this.sender = sender;
        this.timeMillis = timeMillis;
    }

    public ChatMessage(String text, ChatUser sender, long timeMillis, int colorIndex) {
        this.text = text;
        this.sender = sender;
        this.timeMillis = timeMillis;
        this.colorIndex = colorIndex;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final String getText() {
        return this.text;
    }

    public final ChatUser getSender() {
        return this.sender;
    }

    public final int getColorIndex() {
        return this.colorIndex;
    }

    /**
     * Accepts codes 200 to 399. For example, 304 passes and 404 fails. The response must not be
     * null.
     */
    public static boolean isSuccessful(Response response) {
        return response.code() >= 200 && response.code() < 400;
    }
}
