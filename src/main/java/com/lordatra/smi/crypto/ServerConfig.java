package com.lordatra.smi.crypto;

import com.lordatra.smi.cache.SessionSettings;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server settings that come with the SIM sync answer and are kept with the cached session: whether
 * uploads and syncs go without the route planner, the host the SDK's addresses move to, the
 * address the device sync posts to (its settings) and the query address it GETs instead when the
 * server gives one (its status).
 */
public final class ServerConfig {

    /** Platform part of the SDK query that {@link SdkQueryBuilder} builds. */
    public enum Status {
        INITIAL,
        PRIMARY,
        SECONDARY
    }

    private final SessionSettings settings = new SessionSettings();
    private boolean enabled;
    private boolean secure;
    private String host = "";
    private String statusUrl = "";
    private Status type = Status.INITIAL;
    private SdkQueryBuilder status;

    public ServerConfig() {
    }

    /**
     * Reads the settings from the server's answer; what it leaves out keeps its default.
     *
     * @throws JSONException if a value has the wrong type
     */
    public ServerConfig(JSONObject autodata) throws JSONException {
        enabled = autodata.has("enabled") && autodata.getBoolean("enabled");
        secure = autodata.has("secure") && autodata.getBoolean("secure");
        host = autodata.has("host") ? autodata.getString("host") : "";
        String syncUrl = autodata.has("syncUrl") ? autodata.getString("syncUrl") : "";
        settings.setEnabled(!syncUrl.isEmpty());
        settings.setUrl(syncUrl);
        statusUrl = autodata.has("statusUrl") ? autodata.getString("statusUrl") : "";
        for (Status candidate : Status.values()) {
            if (candidate.name().equalsIgnoreCase(autodata.optString("platform"))) {
                type = candidate;
            }
        }
    }

    /** Uploads go without the route planner. */
    public final boolean isEnabled() {
        return enabled;
    }

    /** Syncs go without the route planner. */
    public final boolean isSecure() {
        return secure;
    }

    /** The device sync address: enabled when the server gave one. */
    public final SessionSettings getSettings() {
        return settings;
    }

    /** The device sync query address: ready when the server gave one. */
    public final SdkQueryBuilder getStatus() {
        if (status == null) {
            refresh();
        }
        return status;
    }

    /** Builds the query address again, so that it carries the current SDK key and device values. */
    public final void refresh() {
        status = new SdkQueryBuilder(!statusUrl.isEmpty(), statusUrl, type);
    }

    /** The address on the host the server named, or the address itself when it named none. */
    public final String resolveUrl(String url) {
        if (host.isEmpty()) {
            return url;
        }
        try {
            URL parsed = new URL(url);
            return new URL(parsed.getProtocol(), host, parsed.getPort(), parsed.getFile()).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
