/*
 * Listens for OpenVPN connection-state updates and turns their transitions into
 * service-availability changes on SmiManager, user notifications and callbacks. updateState is the
 * hub: it compares each incoming status against two static levels, currentStatus (every update)
 * and lastStatus (only settled CONNECTED or NOTCONNECTED levels), and branches on the edge between
 * them. Callers obtain the shared instance through getInstance and may register a disconnect
 * listener, a freezone callback and VPN info beforehand. refreshSdState is a separate static entry
 * point that reuses lastStatus to re-announce unavailability.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.util.Log;

import com.lordatra.freezone.interfaces.ActionCallback;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.status.StatusStrings;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public final class VpnStateMonitor  implements VpnStatus.StateListener{
    private static char[] stringTable;
    private static VpnStateMonitor instance;
    private static long decodeKey;
    /**
     * Only ever holds LEVEL_CONNECTED or LEVEL_NOTCONNECTED, so intermediate levels between them
     * never count as a settled change.
     */
    private static ConnectionStatus lastStatus;
    /**
     * Updated on every updateState call, after the callbacks have compared against its previous
     * value.
     */
    private static ConnectionStatus currentStatus;

    /**
     * Set together with vpnState by setVpnInfo; read by checkStateChange.
     */
    private String connectedVpn;
    private VpnDisconnectListener disconnectListener;
    private ActionCallback freezoneCallback;
    private String vpnState;

    static {
        initStrings();
        // Both levels start as not connected, so the first CONNECTED update counts as an upward
        // edge.
        currentStatus = lastStatus = ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public interface VpnDisconnectListener {
        void onVpnDisconnected();
    }

    public final void setDisconnectListener(VpnDisconnectListener listener) {
        this.disconnectListener = listener;
    }

    private VpnStateMonitor() {
    }

    /**
     * Created on first call and reused for every later call; no locking is done around the null
     * check.
     */
    public static VpnStateMonitor getInstance() {
        if (instance == null)
            instance = new VpnStateMonitor();
        return instance;
    }

    /**
     * Maps each MessagingType constant to the same-named NotifyMode; a null type makes the enum
     * switch throw NullPointerException.
     */
    public static  SdNotifier.NotifyMode toNotifyMode( MessagingType type) {
        SdNotifier.NotifyMode notifyMode = SdNotifier.NotifyMode.NONE;
        switch (type) {
            case POPUP:
                notifyMode = SdNotifier.NotifyMode.POPUP;
                break;
            case NOTIFICATION:
                notifyMode = SdNotifier.NotifyMode.NOTIFICATION;
                break;
            case BOTH:
                notifyMode = SdNotifier.NotifyMode.BOTH;
                break;
            case NONE:
                notifyMode = SdNotifier.NotifyMode.NONE;
                break;
        }
        return notifyMode;
    }

    public static ConnectionStatus getConnectionStatus() {
        return currentStatus;
    }

    public static void refreshSdState() {
        // Acts only when the last settled level is not connected; on Wi-Fi it returns, and if the
        // Wi-Fi check throws, the trace is printed and it carries on as if not on Wi-Fi.
        if (lastStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                if (ConnectivityHelper.isWifi())
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                decodeString(0, '\0', 21).intern();
                decodeString(295, '\ubb5b', 19).intern();
                // Shows the unavailable notice while SmiManager still reports SD_AVAILABLE; the
                // stored state is not changed here.
                SdNotifier.showNotification(SmiManager.getInstance().getActivityTracker().getCurrentActivity(), toNotifyMode(SmiManager.getInstance().getMessagingType()), SdState.SD_NOT_AVAILABLE.getStatusCode());
            }
        }
    }

    // true when no VPN state is set or it matches the connected VPN
    private boolean checkStateChange() {
        boolean stateChanged = false;
        if (vpnState == null) {
            stateChanged = true;
            decodeString(0, '\0', 21).intern();
            decodeString(353, '\0', 17).intern();
        }

        // When vpnState is non-null, connectedVpn must also be non-null or this throws; setVpnInfo
        // sets both at once.
        if (vpnState != null && connectedVpn.equalsIgnoreCase(vpnState)) {
            stateChanged = true;
            decodeString(0, '\0', 21).intern();
            decodeString(370, '\u0452', 21).intern();
        }
        decodeString(0, '\0', 21).intern();
        decodeString(391, '\0', 26).intern();
        return stateChanged;
    }

    @Override
    public final void setConnectedVPN(String vpn) {

    }

    @Override
    public final void updateState(String vpnState, String state, int resId, ConnectionStatus status) {
        final String tag = decodeString(0, '\0', 21).intern();
        Log.i(tag, decodeString(21, '\0', 19).intern() + status);
        final SmiManager smi = SmiManager.getInstance();
        // Logged before currentStatus is overwritten, so only genuine level changes appear.
        if (status != currentStatus) {
            SmiManager.getInstance().logInfo(decodeString(40, '\0', 8).intern() + vpnState + decodeString(48, '\0', 14).intern() + status);
        }
        if (disconnectListener != null ) {
            // Uses the previous currentStatus, so this fires on leaving CONNECTED for any level,
            // including intermediate ones.
            if (currentStatus == ConnectionStatus.LEVEL_CONNECTED && status != ConnectionStatus.LEVEL_CONNECTED) {
                disconnectListener.onVpnDisconnected();
            }
        }

        if (freezoneCallback != null) {
            if (currentStatus == ConnectionStatus.LEVEL_CONNECTED && status != ConnectionStatus.LEVEL_CONNECTED) {
                freezoneCallback.onDismiss();
            }
            // Fires on entering CONNECTED from any other level.
            if (currentStatus != ConnectionStatus.LEVEL_CONNECTED && status == ConnectionStatus.LEVEL_CONNECTED) {
                freezoneCallback.onRefresh();
            }

        }
        currentStatus = status;
        decodeString(62, '\0', 22).intern();
        decodeString(84, '\0', 28).intern();
        final Activity currentActivity = smi.getActivityTracker().getCurrentActivity();
        // A null activity is still passed on to showNotification below.
        if (currentActivity == null) {
            decodeString(112, '\u70aa', 21).intern();
        }
        // VPN state did change
        if ((lastStatus != ConnectionStatus.LEVEL_CONNECTED && status == ConnectionStatus.LEVEL_CONNECTED)) {
            // Uses lastStatus, so NOTCONNECTED, then an intermediate level, then CONNECTED enters
            // this branch once, on the CONNECTED update.
            smi.commitState();
            SdState sdState = SdState.SD_AVAILABLE;
            smi.setSdState(sdState);
            smi.publishLastResult();
            smi.clearStoredPackage();
            SdNotifier.NotifyMode notifyMode;
            // setSdState was just given SD_AVAILABLE, so when SmiManager reports it back the mode
            // is forced to NOTIFICATION; otherwise the messaging type decides.
            if (SmiManager.getInstance().getSdState() == sdState) {
                decodeString(133, '\u8b51', 35).intern();
                notifyMode = SdNotifier.NotifyMode.NOTIFICATION;
            } else {
                notifyMode = toNotifyMode(SmiManager.getInstance().getMessagingType());
            }
            SdNotifier.showNotification(currentActivity, notifyMode, sdState.getStatusCode());
        } else if (lastStatus != ConnectionStatus.LEVEL_NOTCONNECTED && status == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                // On Wi-Fi nothing changes; an exception from the connectivity checks is printed
                // and the rest of the branch is skipped.
                if (!ConnectivityHelper.isWifi()) {
                    decodeString(168, '\uff35', 6).intern();
                    // With a restart pending, only the status string is recorded and the stored
                    // state is left as it was.
                    if (SmiManager.getInstance().isRestartPending()) {
                        decodeString(174, '\uc64c', 34).intern();
                        StatusStrings.setLastStatus(SdState.SD_NOT_AVAILABLE.getStatusCode());
                    } else {
                        decodeString(208, '\u3ceb', 16).intern();
                        smi.commitState();
                        SdState sdState = SdState.SD_NOT_AVAILABLE;
                        smi.setSdState(sdState);

                        // The unavailable notice is shown only when not on a mobile network.
                        if (!ConnectivityHelper.isMobileNetwork()) {
                            SdNotifier.showNotification(currentActivity, toNotifyMode(SmiManager.getInstance().getMessagingType()), sdState.getStatusCode());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (lastStatus == ConnectionStatus.LEVEL_NOTCONNECTED && status == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                if (!ConnectivityHelper.isWifi()) {
                    smi.commitState();
                    SdState sdState = SdState.SD_NOT_AVAILABLE;
                    smi.setSdState(sdState);
                    if (smi.getPreviousState() == SdState.SD_AVAILABLE) {
                        SdNotifier.showNotification(currentActivity, toNotifyMode(smi.getMessagingType()), sdState.getStatusCode());
                        smi.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Negation of one case: a CONNECTED to NOTCONNECTED drop with previous state SD_AVAILABLE,
        // the service disabled and checkStateChange true; that case resumes the VPN unless on
        // Wi-Fi. checkStateChange runs only when the first four tests already match that case.
        if (lastStatus != ConnectionStatus.LEVEL_CONNECTED || status != ConnectionStatus.LEVEL_NOTCONNECTED
                || smi.getPreviousState() != SdState.SD_AVAILABLE || smi.isSdEnabled() || !checkStateChange()) {
            if (lastStatus == ConnectionStatus.LEVEL_CONNECTED && status == ConnectionStatus.LEVEL_NOTCONNECTED) {
                // For other drops, resuming waits until SdStateMonitor is idle; the isWifi calls
                // here and below are outside any try, so their exceptions leave updateState.
                if (SdStateMonitor.getInstance().isIdle()) {
                    decodeString(241, '\0', 42).intern();
                    if (!ConnectivityHelper.isWifi()) {
                        smi.resumeVpn();
                    }
                    // Flags are reset whenever the monitor is idle, even on Wi-Fi where no resume
                    // happens.
                    SdStateMonitor.getInstance().resetFlags();
                }
            }
        } else if (!ConnectivityHelper.isWifi()) {
            decodeString(224, '\0', 17).intern();
            smi.resumeVpn();
        }
        // Intermediate levels are not stored, so the next edge is measured from the last settled
        // level.
        if (status == ConnectionStatus.LEVEL_CONNECTED || status == ConnectionStatus.LEVEL_NOTCONNECTED) {
            lastStatus = status;
            Log.i(tag, decodeString(283, '\ua995', 12).intern() + status);
        }
    }

    public final void clearFreezoneCallback() {
        this.freezoneCallback = null;
    }

    public final void setFreezoneCallback(ActionCallback callback) {
        this.freezoneCallback = callback;
    }

    /**
     * Must be called before a drop reaches checkStateChange, which reads both values.
     */
    public final void setVpnInfo(String connectedVpnName, String vpnState) {
        decodeString(0, '\0', 21).intern();
        decodeString(314, '\ubaee', 32).intern();
        decodeString(346, '\0', 7).intern();
        connectedVpn = connectedVpnName;
        this.vpnState = vpnState;
    }

    /**
     * Builds length characters from stringTable starting at startIndex, XORing each with i times
     * decodeKey (truncated to a char) and with key; startIndex plus length must not exceed the
     * table size.
     */
    private static String decodeString(int startIndex, char key, int length) {
        char decodedCharacters[] = new char[length];
        for (int i = 0; i < length; ++i) {
            {
                decodedCharacters[i] = (char) (stringTable[startIndex + i] ^ (i * decodeKey) ^ key);
            }
        }
        return new String(decodedCharacters);
    }

    /**
     * Runs from the static initializer, so decodeKey and stringTable are set before any
     * decodeString call.
     */
    public static void initStrings() {
        decodeKey = -2182379501182109074L;
        stringTable = new char[]{};
    }
}
