package com.lordatra.smi.wrapper;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Builds the intents that start and stop the VPN service, and sends them.
 */
public final class SmiVPNHandler {

    private SmiVPNHandler() {
    }

    /** Starts the VPN with the profile VpnServiceWrapper holds. */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        VpnProfile profile = VpnServiceWrapper.getInstance().getConfig();
        if (profile != null) {
            intent.putExtra(OpenVPNService.EXTRA_PROFILE_NAME, profile.mName);
        }
        return intent;
    }

    public static Intent getStopIntent(Context context) {
        return new Intent(context, OpenVPNService.class).setAction(OpenVPNService.DISCONNECT_VPN);
    }

    public static void startSmiService(Context context, Intent intent) {
        context.startService(intent);
    }
}
