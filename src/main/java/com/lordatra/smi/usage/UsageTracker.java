package com.lordatra.smi.usage;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.net2.PortServer;
import com.lordatra.smi.util.SharedPrefsStore;

/**
 * Tracks network usage totals and keeps them in the shared preferences.
 */
public final class UsageTracker {
    private static long cipherKey;
    private static char[] cipherTable;
    private static volatile long sessionTotal;
    private static volatile long periodTotal;
    private static volatile long lastSyncTime;

    static {
        initCipher();
    }

    public UsageTracker() {
        if (0 == UsageTracker.sessionTotal
                && 0 == UsageTracker.periodTotal
                && SmiManager.getInstance().getContext() != null) {
            if (SharedPrefsStore.contains(decode('\0', 13, 0).intern())) {
                UsageTracker.sessionTotal = SharedPrefsStore.getLong(decode('\0', 13, 0).intern(), 0L);
            }
            if (SharedPrefsStore.contains(decode('\uf74f', 13, 13).intern())) {
                UsageTracker.periodTotal = SharedPrefsStore.getLong(decode('\uf74f', 13, 13).intern(), 0L);
            }
        } else {
            decode('\ue2f8', 14, 26).intern();
            decode('\0', 54, 40).intern();
            decode('\0', 21, 94).intern();
        }
    }

    /**
     * Decodes a string from the cipher table.
     */
    private static String decode(char xorKey, int length, int offset) {
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            result[index] = (char) (cipherTable[offset + index] ^ index * cipherKey ^ xorKey);
        }
        return new String(result);
    }

    /**
     * Sets up the key and table used by {@link #decode(char, int, int)}.
     */
    public static void initCipher() {
        cipherKey = -93025489572223909L;
        cipherTable = new char[]{};
    }

    /**
     * Records the usage since the last sync, unless the connectivity check says to skip it.
     * @param sessionUsage the inverse of this flag selects the total that is updated
     */
    public static void reportUsage(boolean sessionUsage) {
        try {
            if (ConnectivityHelper.isVpnDisconnected()) {
                decode('\ue2f8', 14, 26).intern();
                decode('\u30a9', 17, 198).intern();
                return;
            }
        } catch (Exception e) {
            decode('\ue2f8', 14, 26).intern();
            decode('\0', 38, 215).intern();
            return;
        }
        try {
            recordDelta(!sessionUsage);
        } catch (Exception e) {
            decode('\ue2f8', 14, 26).intern();
            decode('\0', 38, 215).intern();
        }
    }

    /**
     * Record the usage delta
     * @param sessionUsage whether the session total or the period total is updated
     */
    private static void recordDelta(boolean sessionUsage) {
        final long sessionTotalCurrent = PortServer.getTotalSnapshot();
        final long delta = sessionTotalCurrent - lastSyncTime;

        if (delta > 0) {
            String preferenceName;
            long newTotal;

            if (!sessionUsage) {
                periodTotal += delta;
                preferenceName = decode('\uf74f', 13, 13).intern();
                newTotal = periodTotal;

            } else {
                sessionTotal += delta;
                preferenceName = decode('\0', 13, 0).intern();
                newTotal = sessionTotal;
            }
            storeTotal(preferenceName, newTotal);
        }
        lastSyncTime = sessionTotalCurrent;
    }

    /**
     * Store the current amount of usage in the shared preferences
     * @param preferenceName the preferences name to store amount
     * @param newTotal the amount to store
     */
    private static void storeTotal(String preferenceName, long newTotal) {
        if (newTotal > 0) {
            if (SmiManager.getInstance().getContext() != null) {
                SharedPrefsStore.putLong(preferenceName, newTotal);
                decode('\ue2f8', 14, 26).intern();
                decode('\0', 2, 189).intern();
                decode('\u2f21', 7, 191).intern();
            } else {
                decode('\ue2f8', 14, 26).intern();
                decode('\uccb9', 51, 138).intern();
            }
        } else {
            decode('\ue2f8', 14, 26).intern();
            decode('\0', 23, 115).intern();
        }
    }

    /**
     * Getting the amount of use in MB
     * @return the larger of the stored totals and the current snapshot, in MB
     */
    public static long getUsedMegabytes() {
        long used = sessionTotal + periodTotal;
        long snapshot = PortServer.getTotalSnapshot();

        if (snapshot >= used) {
            used = snapshot;
        }

        if (used > 0) {
            // bytes per megabyte
            used = used / 1048576L;
        }
        return used;
    }

    public static void resetUsage() {
        decode('\ue2f8', 14, 26).intern();
        decode('\0', 24, 253).intern();
    }

    /**
     * Record the usage delta directly, without the connectivity check
     * @param sessionUsage whether the session total or the period total is updated
     */
    public static void trackUsage(boolean sessionUsage) {
        recordDelta(sessionUsage);
    }
}
