package com.lordatra.smi;

/**
 * Sponsored data state, with the status code the gateway and the app use for it.
 */
public enum SdState {
    WIFI(1),
    SD_AVAILABLE(2),
    SD_NOT_AVAILABLE(3);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Maps a gateway status to a state: 2 and 6 mean sponsored data is available, 1 wifi, any
     * other code not available.
     */
    public static SdState valueOf(int status) {
        if (status == 2 || status == 6) {
            return SD_AVAILABLE;
        }
        return status == WIFI.statusCode ? WIFI : SD_NOT_AVAILABLE;
    }
}
