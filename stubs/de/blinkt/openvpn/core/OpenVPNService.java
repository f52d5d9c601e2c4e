package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;

/*
 * Plain stand-in for the OpenVPN library's VPN service (see README, stubs/): builds no tunnel. A
 * start reports the profile as connecting, then connected; DISCONNECT_VPN reports it down and
 * stops the service.
 */
public class OpenVPNService extends VpnService {
    public static final String DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";
    public static final String EXTRA_PROFILE_NAME = "de.blinkt.openvpn.profileName";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_VPN.equals(intent.getAction())) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return START_NOT_STICKY;
        }
        String name = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_NAME);
        VpnStatus.updateStateString("CONNECTING", name, 0, ConnectionStatus.LEVEL_START);
        VpnStatus.logInfo("Connected to " + name);
        VpnStatus.updateStateString("CONNECTED", name, 0, ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
    }
}
