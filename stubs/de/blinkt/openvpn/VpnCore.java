package de.blinkt.openvpn;

import android.content.Context;

/*
 * Plain stand-in for the OpenVPN library (ics-openvpn) the SDK runs its VPN with: no tunnel is
 * built; connect and disconnect are reported as states (see README, stubs/).
 */
public final class VpnCore {
    private static Context appContext;

    private VpnCore() {
    }

    /** Keeps the application context the VPN runs in. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
