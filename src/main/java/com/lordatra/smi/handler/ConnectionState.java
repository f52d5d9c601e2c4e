package com.lordatra.smi.handler;

/**
 * Network events the connectivity receiver reports: CONNECTED when wifi came up, DISCONNECTED when
 * the device went back to mobile data. The last two events recorded are kept.
 */
public enum ConnectionState {
    CONNECTED(1),
    DISCONNECTED(0);

    public static ConnectionState current;
    public static ConnectionState previous;

    private final int code;

    ConnectionState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static synchronized void record(int code) {
        previous = current;
        current = code == CONNECTED.code ? CONNECTED : DISCONNECTED;
    }
}
