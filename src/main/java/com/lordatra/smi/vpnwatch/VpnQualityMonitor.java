package com.lordatra.smi.vpnwatch;

import android.util.Log;

import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.internal.SmiManager;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * Watches the quality of the VPN connection: while the VPN is connected and the session settings
 * enable it, a timer times a request to a check address and reports the connection FAST or SLOW.
 */
public final class VpnQualityMonitor implements VpnStatus.StateListener {

    /**
     * Update state, check connection quality if needed.
     *
     * @param state VPN current state.
     * @param msg   Message.
     * @param resid Resource id.
     * @param level Level.
     */
    @Override
    public void updateState(final String state, final String msg, final int resid, final ConnectionStatus level) {
        decode(0, '\u7269', 19).intern();
        decode(19, '\u3eb3', 13).intern();
        decode(32, '\0', 9).intern();

        // If connection state is changed, log it
        if (level != lastStatus) {

            lastStatus = level;
            SmiManager.getInstance().logInfo(decode(41, '\ufef7', 8).intern() + state
                    + decode(49, '\0', 14).intern() + level);
        }

        if (ConnectionStatus.LEVEL_CONNECTED == level) {
            // check interval in seconds
            final int intervalSeconds = SessionState.getSettings()
                    .getIntervalSeconds();

            // Start the periodic check only if tracking is enabled
            if (SessionState.getSettings().isEnabled()) {

                // Start VPN connection checkup
                if (checkTimer == null) {
                    decode(0, '\u7269', 19).intern();
                    decode(63, '\0', 35).intern();
                    checkTask = new VpnCheckTask();
                    checkTimer = new Timer();
                    // Run task every interval and first execution in one second
                    checkTimer.schedule(checkTask, 1000,
                            intervalSeconds * 1000);
                }
            }
        } else if (ConnectionStatus.LEVEL_NOTCONNECTED == level) {
            stopTimer();
        }
    }

    public final synchronized void stopTimer() {
        if (checkTimer != null) {
            decode(0, '\u7269', 19).intern();
            decode(98, '\u76aa', 37).intern();
            // Stop checkup
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Get the VPN state code.
     * @return current VPN state.
     */
    public final int getStateCode() {
        VpnConnectionState state = VpnConnectionState.UNKNOWN;
        if (VpnStatus.isVPNConnected()) {
            if (checkTimer != null) {
                // The periodic check result is used while it runs
                state = currentState;
            } else {
                decode(0, '\u7269', 19).intern();
                decode(135, '\ubae6', 29).intern();
                // No periodic check running, report as fast
                state = VpnConnectionState.FAST;
            }
        } else {
            // Stop the timer
            stopTimer();
        }
        return state.getCode();
    }

    /**
     * Set the VPN state from periodic check.
     *
     * @param state The state.
     */
    public final void setState(final VpnConnectionState state) {
        decode(0, '\u7269', 19).intern();
        decode(164, '\0', 9).intern();
        state.getCode();
        if ((currentState != state) && (2 == ++connectCount)) {
            // Switch status only on 2 consecutive identical states
            currentState = state;
            connectCount = 0;
            Log.i(decode(0, '\u7269', 19).intern(), decode(173, '\u6f61', 17).intern() + state.getCode());
        } else if (currentState == state) {
            // Reset the counter if we got the same state
            connectCount = 0;
        }
    }

    /**
     * Does a check of the internet connection state.
     * @return VPN connectivity state.
     */
    public static VpnConnectionState checkConnectivity() {
        decode(0, '\u7269', 19).intern();
        HttpURLConnection urlConnection = null;
        VpnConnectionState state = VpnConnectionState.UNKNOWN;
        try {
            final int timeout = SessionState.getSettings().getTimeout();
            final URL url = new URL(decode(190, '\0', 40).intern());
            decode(230, '\0', 6).intern();
            final long startTs = System.currentTimeMillis();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(1000 * timeout);
            urlConnection.setConnectTimeout(1000 * timeout);
            urlConnection.setRequestMethod(decode(236, '\u2601', 3).intern());
            final int code = urlConnection.getResponseCode();
            final long endTs = System.currentTimeMillis();
            decode(239, '\0', 15).intern();
            decode(254, '\u6fe7', 14).intern();
            if (HttpURLConnection.HTTP_OK == code) {
                if (SLOW_THRESHOLD < (endTs - startTs)) {
                    state = VpnConnectionState.SLOW;
                } else {
                    state = VpnConnectionState.FAST;
                }
            }
        } catch (Exception ex) {
            decode(279, '\u7c30', 12).intern();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    decode(268, '\0', 11).intern();
                }
            }
        }
        decode(291, '\0', 21).intern();
        return state;
    }

    private VpnQualityMonitor() {
        super();
        checkTimer = null;
        connectCount = 0;
        lastStatus = null;
        currentState = VpnConnectionState.FAST;
    }

    /**
     * Not used, only the connection state is tracked.
     *
     * @param vpnName the VPN name.
     */
    @Override
    public void setConnectedVPN(final String vpnName) {
    }

    /**
     * Singleton getter for the VPN state monitor.
     *
     * @return VPN state monitor instance.
     */
    public static synchronized VpnQualityMonitor getInstance() {
        if (null == instance) {
            instance = new VpnQualityMonitor();
            VpnStatus.addStateListener(instance);
        }
        return instance;
    }

    // Decodes an obfuscated string constant.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringData[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    // Response time in milliseconds above which the connection counts as slow
    private static final long SLOW_THRESHOLD = 4000L;

    private static VpnQualityMonitor instance;
    private static long stringKey = 7106558368759371270L;
    private static char[] stringData = new char[312];
    private Timer checkTimer;
    private VpnCheckTask checkTask;
    private int connectCount;
    private ConnectionStatus lastStatus;
    private VpnConnectionState currentState;
}
