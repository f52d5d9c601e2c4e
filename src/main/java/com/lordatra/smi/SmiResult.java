package com.lordatra.smi;

import com.lordatra.smi.cache.ConnectivityHelper;

/**
 * Outcome of a sponsored data login: the state, the reason, and the VPN credentials the gateway
 * handed out when sponsored data is available.
 */
public class SmiResult {
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdReason sdReason = SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN;
    private String url;
    private String userName;
    private String password;
    private String vpnSdHost;
    private int vpnSdPort;

    public SmiResult() {
    }

    public SmiResult(SdReason reason) {
        this.sdReason = reason;
    }

    public SmiResult(ConnectivityHelper session) {
        sdState = SdState.valueOf(session.getStatus());
        sdReason = sdState == SdState.SD_AVAILABLE ? SdReason.SD_REASON_NONE : SdReason.valueOf(session.getReason());
        setZmi(session);
    }

    /** Takes the VPN credentials of a gateway session. */
    public void setZmi(ConnectivityHelper session) {
        userName = session.getUserName();
        password = session.getPassword();
        vpnSdHost = session.getVpnHost();
        vpnSdPort = session.getVpnPort();
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public void setSdReason(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public int getVpnSdPort() {
        return vpnSdPort;
    }
}
