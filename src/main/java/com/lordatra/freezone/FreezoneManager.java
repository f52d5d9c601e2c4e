package com.lordatra.freezone;

/**
 * State of the freezone screens that the SDK reads: whether a zone is set up for this app, and
 * whether a freezone screen is showing (it then shows the SDK's alerts itself).
 */
public final class FreezoneManager {
    private static FreezoneManager instance;

    private String zoneId;
    private boolean screenShowing;

    private FreezoneManager() {
    }

    public static synchronized FreezoneManager getInstance() {
        if (instance == null) {
            instance = new FreezoneManager();
        }
        return instance;
    }

    /** A zone is set up, so the VPN is for this app's freezone content. */
    public boolean isEnabled() {
        return zoneId != null && !zoneId.isEmpty();
    }

    public boolean isFreezoneActive() {
        return screenShowing;
    }
}
