/*
 * Reacts to connection-state events by resuming or stopping the VPN through the internal
 * SmiManager and refreshing the notification. onEvent first records the event's code, then
 * branches on ConnectivityHelper.networkReady. When the network is ready, it compares the event
 * with ConnectionState.current and uses the static state latch so that a run of mismatching events
 * is acted on once. When the network is not ready but the device is online, it refreshes the
 * notification for a repeated event and, if Freezone is enabled, starts SmiIntentService. The
 * static initializer runs initTables first because decodeString reads the key and table it sets.
 */
package com.lordatra.smi.handler;

import android.content.Context;
import android.content.Intent;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.notification.NotificationHelper;

public final class SdStateHandler implements ConnectionListener {

    // Opaque state used by the control-flow obfuscation
    private static int flowState = 1;
    private static long decodeKey;
    private static char[] encodedChars;
    /**
     * Latch shared by all instances. It is -1 before any mismatch, set to 1 once an event
     * differing from ConnectionState.current is acted on, and reset to 0 by the next matching
     * event. onEvent's parameter named state shadows it, so the field is always written with its
     * class prefix.
     */
    private static int state;
    private static int flowStep;

    static {
        SdStateHandler.initTables();
        SdStateHandler.decodeString(188, '\0', 20).intern();
        SdStateHandler.state = -1;
        int step = SdStateHandler.flowState + 119;
        SdStateHandler.flowStep = step % 128;

        if (step % 2 != 0) {
            try {
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
    }

    public static void initTables() {
        SdStateHandler.decodeKey = 3226010275196116257L;
        SdStateHandler.encodedChars = new char[]{};
    }

    // Decodes an obfuscated string from the encoded table
    private static String decodeString(int offset, char mask, int len) {
        // Builds a string of len characters from encodedChars at offset. In the branch that
        // advances i by one, each character is the entry XORed with i times decodeKey and with
        // mask.
        char[] decoded = new char[len];

        int entry = SdStateHandler.flowState + 51;
        SdStateHandler.flowStep = entry % 128;
        int i = 0;
        while (i < len) {
            int branch = SdStateHandler.flowStep + 105;
            SdStateHandler.flowState = branch % 128;
            if (branch % 2 != 0) {
                decoded[i] = (char) ((SdStateHandler.encodedChars[offset + i] ^ (i * SdStateHandler.decodeKey)) ^ mask);
                i++;
            } else {
                decoded[i] = (char) ((SdStateHandler.encodedChars[offset >>> i] - (i + SdStateHandler.decodeKey)) / mask);
                i += 116;
            }
        }
        return new String(decoded);
    }

    @Override
    public final void onEvent(ConnectionState state) {
        SdStateHandler.decodeString(23, '\0', 3).intern();
        SdStateHandler.decodeString(0, '\0', 8).intern();

        // The code is recorded before any check, so it is stored on every path, including those
        // that return early.
        ConnectionState.record(state.getCode());
        if (ConnectivityHelper.networkReady) {
            SdStateHandler.decodeString(8, '\0', 15).intern();
            // An event equal to the current state means the connection has settled. A latch other
            // than 1 simply resumes the VPN. A latch of 1 is reset to 0, and the VPN is then
            // resumed if a start was requested or the device is online.
            if (ConnectionState.current == state) {
                SessionState.getSettings();
                if (SdStateHandler.state != 1) {
                    SdStateHandler.decodeString(101, '\u4374', 24).intern();
                    com.lordatra.smi.internal.SmiManager.getInstance().resumeVpn();
                    return;
                }
                SdStateHandler.state = 0;
                SdStateHandler.decodeString(26, '\0', 24).intern();
                // Without a pending start request, the VPN is resumed only when ConnectivityHelper
                // reports online; otherwise nothing is resumed and only the counter advances.
                if (!com.lordatra.smi.internal.SmiManager.getInstance().isStartRequested()) {
                    int branch = SdStateHandler.flowStep + 113;
                    SdStateHandler.flowState = branch % 128;
                    if (branch % 2 == 0) {
                        boolean connected = ConnectivityHelper.isOnline();
                        boolean resume;
                        try {
                            int n = 27 / 0;
                            resume = connected;
                        }
                        catch (Throwable t) {
                            throw t;
                        }
                        if (resume) {
                            com.lordatra.smi.internal.SmiManager.getInstance().resumeVpn();
                            SdStateHandler.decodeString(50, '\0', 11).intern();
                            return;
                        }
                    } else if (ConnectivityHelper.isOnline()) {
                        com.lordatra.smi.internal.SmiManager.getInstance().resumeVpn();
                        SdStateHandler.decodeString(50, '\0', 11).intern();
                        return;
                    }
                    SdStateHandler.decodeString(61, '\u6e14', 40).intern();
                    int exit = SdStateHandler.flowStep + 111;
                    SdStateHandler.flowState = exit % 128;
                    return;
                }
                com.lordatra.smi.internal.SmiManager.getInstance().resumeVpn();
                SdStateHandler.decodeString(50, '\0', 11).intern();
                return;
            }
            SdStateHandler.decodeString(125, '\0', 13).intern();
            // A mismatching event acts only when the latch is not already 1. Repeated mismatches
            // fall through and do nothing until a matching event resets the latch to 0.
            if (SdStateHandler.state != 1) {
                SdStateHandler.state = 1;
                // With the SD available, the VPN service is stopped, and the boolean passed to
                // stopVpnService depends on the counter parity. Any other SD state resumes the VPN
                // instead. Every one of these paths refreshes the notification.
                if (com.lordatra.smi.internal.SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                    int branch = SdStateHandler.flowStep + 41;
                    SdStateHandler.flowState = branch % 128;
                    if (branch % 2 == 0) {
                        SdStateHandler.decodeString(23739, '\u3aef', 24).intern();
                        com.lordatra.smi.internal.SmiManager.getInstance().stopVpnService(true);
                        NotificationHelper.updateNotification(SmiManager.getInstance().getContext());
                        return;
                    }
                    SdStateHandler.decodeString(138, '\u3aef', 9).intern();
                    com.lordatra.smi.internal.SmiManager.getInstance().stopVpnService(false);
                    NotificationHelper.updateNotification(SmiManager.getInstance().getContext());
                    return;
                }
                SdStateHandler.decodeString(147, '\u7e17', 15).intern();
                com.lordatra.smi.internal.SmiManager.getInstance().resumeVpn();
                NotificationHelper.updateNotification(SmiManager.getInstance().getContext());
                return;
            }
        } else {
            // When the network is not ready, nothing happens unless ConnectivityHelper reports the
            // device online.
            SdStateHandler.decodeString(162, '\u50a6', 15).intern();
            if (ConnectivityHelper.isOnline()) {
                int branch = SdStateHandler.flowStep + 47;
                SdStateHandler.flowState = branch % 128;
                if (branch % 2 == 0) {
                    ConnectionState previous = ConnectionState.previous;
                    try {
                        throw null;
                    }
                    catch (Throwable t) {
                        throw t;
                    }
                }
                // A repeat of the previous event refreshes the notification but does not skip the
                // Freezone start below.
                if (ConnectionState.previous == state) {
                    int notify = SdStateHandler.flowStep + 33;
                    SdStateHandler.flowState = notify % 128;
                    if (notify % 2 == 0) {
                        NotificationHelper.updateNotification(SmiManager.getInstance().getContext());
                        try {
                            throw null;
                        }
                        catch (Throwable t) {
                            throw t;
                        }
                    }
                    NotificationHelper.updateNotification(SmiManager.getInstance().getContext());
                }
                // isOnline is queried again at this point, so the service starts only if Freezone
                // is enabled and the device is still online.
                if (FreezoneManager.getInstance().isEnabled() && ConnectivityHelper.isOnline()) {
                    // Start the SMI service with the decoded action
                    Context applicationContext = SmiManager.getInstance().getContext();
                    // The service is started with an explicit intent for SmiIntentService whose
                    // action string comes from decodeString.
                    String action = SdStateHandler.decodeString(177, '\u4e14', 11).intern();
                    Intent intent = new Intent(applicationContext, SmiIntentService.class);
                    intent.setAction(action);
                    SmiIntentService.startSmiService(intent);
                }
            }
        }
    }
}
