package com.lordatra.smi.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.usage.AnalyticsReporter;

public final class ConnectivityReceiver extends BroadcastReceiver {
    private static long stringKey;
    private static char[] stringTable;
    private static int lastNetworkType = -1;
    private static boolean connected = false;
    private static ConnectionListener listener = null;
    private static IntentMatcher filter = null;

    static {
        initStrings();
        decode(195, '\u58e3', 5).intern();
    }

    public static void initStrings() {
        stringKey = -1149802631746812941L;
        stringTable = new char[]{};
    }

    public static void setListener(ConnectionListener listener) {
        ConnectivityReceiver.listener = listener;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    public static void updateNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(decode(0, '\0', 12).intern());
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                lastNetworkType = info.getType();
                decode(40, '\0', 23).intern();
            }
            if (filter == null) {
                filter = new NetworkInfoHandler();
            }
            return;
        }
        decode(12, '\0', 28).intern();
    }

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectionState connState;
        NetworkInfo info;
        try {
            decode(63, '\0', 12).intern();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(decode(0, '\0', 12).intern());
            if (cm == null) {
                decode(12, '\0', 28).intern();
                return;
            }
            info = cm.getActiveNetworkInfo();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                ConnectivityHelper.networkType = decode(80, '\0', 7).intern();
            } else {
                ConnectivityHelper.networkType = ConnectivityHelper.toNetworkName(((TelephonyManager) context.getSystemService(decode(75, '\0', 5).intern())).getNetworkType());
            }

            if (info != null
                    && info.isConnected()
                    && 1 != info.getType()
                    && !SmiManager.getInstance().isEnabled()) {
                connected = true;
            } else {
                connected = false;
            }
            if (info != null && info.isConnected()) {
                boolean mobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
                decode(87, '\0', 6).intern();
                info.getType();
                decode(93, '\u49d6', 2).intern();
                if (mobile && (filter.matches(intent) || lastNetworkType != ConnectivityManager.TYPE_MOBILE)) {
                    decode(95, '\u3c66', 31).intern();
                    DeviceInfoCollector.setPayload(decode(126, '\ub3c4', 2).intern());
                    lastNetworkType = ConnectivityManager.TYPE_MOBILE;
                    connState = ConnectionState.DISCONNECTED;
                    if (listener != null) {
                        listener.onEvent(connState);
                    }
                    final AnalyticsReporter analytic = AnalyticsReporter.getInstance();
                    analytic.shutdown();
                    analytic.sendLegacyReport();
                    return;
                }
                if (1 != info.getType() || lastNetworkType == 1) {
                    decode(157, '\u119e', 9).intern();
                    return;
                }
                decode(128, '\0', 29).intern();
                lastNetworkType = ConnectivityManager.TYPE_WIFI;
                connState = ConnectionState.CONNECTED;
                if (listener != null) {
                    listener.onEvent(connState);
                }
                return;
            }
        } catch (Exception e) {
            try {
                SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK), SmiLogger.getLevel(SmiLogger.levels.WARN), decode(166, '\udbf6', 29).intern() + e, -1);
            } catch (Exception ignored) {
            }
        }
    }
}
