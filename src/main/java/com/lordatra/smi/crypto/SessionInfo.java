package com.lordatra.smi.crypto;

public final class SessionInfo {
    public String region;
    public String deviceId;
    private String userToken;
    private String sessionKey;

    public SessionInfo() {
    }

    public SessionInfo(final String deviceId, final String userToken, final String sessionKey, final String region) {
        this.deviceId = deviceId;
        this.userToken = userToken;
        this.sessionKey = sessionKey;
        this.region = region;
    }

    public final String getSessionKey() {
        return this.sessionKey;
    }

    public final String getUserToken() {
        return this.userToken;
    }
}
