/*
 * Runs on a timer to sample VPN link quality: if the VPN is connected and settings enable
 * checking, it times a request through VpnQualityMonitor.checkConnectivity and hands the result to
 * the monitor's setState, otherwise it stops the monitor's timer.
 */
package com.lordatra.smi.vpnwatch;

import com.lordatra.smi.cache.SessionState;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.TimerTask;

/**
 * Periodic VPN check task.
 */
public final class VpnCheckTask extends TimerTask {

    @Override
    public void run() {
        decode(0, '\uf21c', 20).intern();
        decode(20, '\0', 27).intern();
        if (VpnStatus.isVPNConnected()) {
            decode(0, '\uf21c', 20).intern();
            decode(47, '\0', 23).intern();
            if (SessionState.getSettings().isEnabled()) {
                VpnQualityMonitor.getInstance();
                // The request blocks this timer thread until it finishes or times out.
                VpnConnectionState state = VpnQualityMonitor.checkConnectivity();

                VpnQualityMonitor.getInstance().setState(state);

            } else {
                // Timer allows cancel from inside run: this run finishes and no later run starts.
                VpnQualityMonitor.getInstance().stopTimer();
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    private static long stringKey = 8851810916138644136L;
    private static char[] stringData = new char[70];
}
