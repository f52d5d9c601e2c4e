package com.lordatra.smi.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lordatra.smi.internal.SmiManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Holds the VPN profile the SDK built and finds the VPN service that runs it.
 */
public final class VpnServiceWrapper {
    private static VpnServiceWrapper instance;

    private VpnProfile config;

    private VpnServiceWrapper() {
    }

    public static synchronized VpnServiceWrapper getInstance() {
        if (instance == null) {
            instance = new VpnServiceWrapper();
        }
        return instance;
    }

    /** Keeps the profile the next VPN start runs with. */
    public synchronized void start(VpnProfile profile) {
        config = profile;
    }

    public synchronized VpnProfile getConfig() {
        return config;
    }

    /** The app's declared VPN service, or null when the manifest declares none. */
    public ResolveInfo getService() {
        Context context = SmiManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getPackageManager().resolveService(new Intent(context, OpenVPNService.class), 0);
    }
}
