package com.lordatra.smi.vpnwatch;

/**
 * Quality of the VPN link, as the health check reports it.
 */
public enum VpnConnectionState {
    UNKNOWN(0),
    FAST(1),
    SLOW(2);

    private final int code;

    VpnConnectionState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
