/*
 * Watches OpenVPN log lines through newLog and reacts to three kinds of message, each matched
 * against a string decoded from a packed char table. Depending on the message it checks the app
 * package with ConnectivityHelper, stops the VPN through SmiManager, or starts a worker thread
 * that runs checkSdState or ConnectFailureTask. checkSdState reads the network type and, when it
 * is not available, publishes an SmiResult and a level in lastSdState, then shows notifications.
 * Static flags shared between the listener and the worker threads keep a check or retry from
 * starting while another is pending.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cipher.core.CharCipher;
import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.FupLevel;
import com.lordatra.smi.net2.SdNetworkInfo;
import com.lordatra.smi.status.SdNotifier;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.nio.ByteBuffer;

/**
 * Single listener instance; every field is static, so the state is shared by all callers and
 * threads.
 */
public final class SdStateMonitor implements VpnStatus.LogListener {
    /**
     * Set in initDecodeTable and multiplied by the char position inside init for every decoded
     * char.
     */
    private static long decodeKey;
    private static SdStateMonitor instance;
    /**
     * Holds 514 chars; init reads length entries starting at start, so init(494, '\0', 20) reads
     * indices 494 to 513, the last slot.
     */
    private static char[] decodeTable;
    /**
     * The two counters are stepped modulo 128, each from the other, and their parity picks between
     * branches; with tokenIndex starting at 1 the static block sets tokenCount to (1 + 67) % 128 =
     * 68.
     */
    private static int tokenIndex = 1;
    /**
     * Set while newLog handles a connect message so repeated lines return early; resetFlags sets
     * it from counter parity.
     */
    private static boolean connecting;
    /**
     * True from when newLog schedules checkSdState until that check finishes; while set, no new
     * check or retry is started.
     */
    private static boolean checking;
    /**
     * Stays -1 until a check finds the network unavailable, then holds a FupLevel value or 0.
     */
    public static int lastSdState;
    /**
     * Set by the first kind of log message and read and cleared by the second, so a retry needs
     * both in that order.
     */
    private static boolean sawConnectLog;
    /**
     * Set when ConnectFailureTask is started and cleared only in resetFlags.
     */
    private static boolean retryScheduled;
    private static int tokenCount;

    static {
        // The table must be filled before any string is decoded, which is why it runs first in the
        // static block.
        SdStateMonitor.initDecodeTable();
        SdStateMonitor.connecting = false;
        SdStateMonitor.checking = false;
        SdStateMonitor.lastSdState = -1;
        SdStateMonitor.sawConnectLog = false;
        SdStateMonitor.retryScheduled = false;
        tokenCount = (tokenIndex + 67) % 128;
    }

    private SdStateMonitor() {
        super();
    }

    /**
     * On the odd branch returns false only when neither connecting nor retryScheduled is set, and
     * true otherwise.
     */
    public static boolean isIdle() {
        // With tokenCount at 68 after class setup, tokenIndex becomes (68 + 45) % 128 = 113, which
        // is odd.
        tokenIndex = (tokenCount + 45) % 128;
        if (tokenIndex % 2 != 0) {
            if (!connecting) {
                tokenCount = (tokenIndex + 3) % 128;
                if (!retryScheduled) {
                    return false;
                }
            }
            tokenIndex = (tokenCount + 17) % 128;
            return true;
        }
        // An even counter ends in a NullPointerException.
        throw null;
    }

    /**
     * Sets the key, then copies 514 chars from a char view of the bytes, each char built from two
     * bytes in big-endian order.
     */
    public static void initDecodeTable() {
        try {
            SdStateMonitor.decodeKey = -6976975568248947569L;
            char[] table = new char[514];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 514);
            SdStateMonitor.decodeTable = table;
        } catch (Throwable t) {
            // sneakyThrow lets a checked exception such as an unsupported charset leave a method
            // that declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Lazily creates the single instance when the field is null and otherwise returns the existing
     * one; the counters are stepped on each call.
     */
    public static SdStateMonitor getInstance() {
        tokenCount = (tokenIndex + 55) % 128;
        if (tokenCount % 2 != 0) {
            SdStateMonitor current = instance;
            int trap = 68 / 0;
            if (current != null) {
                return instance;
            }
        } else if (instance != null) {
            return instance;
        }

        instance = new SdStateMonitor();
        tokenIndex = (tokenCount + 53) % 128;
        return instance;
    }

    // Decodes a string from the packed char table.
    private static String init(int start, char baseKey, int length) {
        char[] chars = new char[length];
        int i = 0;
        // Fills exactly length chars; the parity of tokenCount, stepped each round, chooses the
        // rule for each char.
        while (i < length) {
            tokenCount = (tokenIndex + 67) % 128;
            if (tokenCount % 2 == 0) {
                // A char is table[start + i] XOR (i * decodeKey) XOR baseKey, cut to 16 bits; at i
                // = 0 the key term is 0, so with baseKey '\0' the first char is the table entry
                // itself.
                chars[i] = ((char) (decodeTable[start + i] ^ i * SdStateMonitor.decodeKey ^ (int) baseKey));
                ++i;
                continue;
            }
            chars[i] = ((char) (decodeTable[start % i] - (i ^ SdStateMonitor.decodeKey) ^ (int) baseKey));
            i += 24;
        }

        String decoded = new String(chars);
        tokenCount = (tokenIndex + 41) % 128;
        if (tokenCount % 2 != 0) {
            int trap = 79 / 0;
            return decoded;
        }

        return decoded;
    }

    /**
     * Runs on the worker thread that newLog starts, and clears checking when done so new checks
     * and retries can be scheduled.
     */
    public static void checkSdState() {
        // The decoded tag is the log tag for both Log.i calls below.
        String tag = SdStateMonitor.init(0, '\0', 19).intern();
        SdStateMonitor.init(353, '\0', 27).intern();
        try {
            // When already connected nothing is reported; counter parity then decides whether the
            // flag is cleared.
            if (ConnectivityHelper.isConnected()) {
                SdStateMonitor.tokenIndex = (tokenCount + 53) % 128;
                if (SdStateMonitor.tokenIndex % 2 == 0) {
                    // This branch leaves the flag set.
                    SdStateMonitor.checking = true;
                    return;
                }
                SdStateMonitor.checking = false;
                return;
            }

            SdNetworkInfo.SdNetworkType networkType = SdNetworkInfo.getNetworkType();
            String logMsg = SdStateMonitor.init(380, '\0', 23).intern();
            StringBuilder typeMessage = new StringBuilder();
            typeMessage.append(logMsg);
            typeMessage.append(networkType);
            Log.i(tag, typeMessage.toString());
            // AVAILABLE and AVAILABLE_SECONDARY both count as usable; any other type is reported
            // as unavailable.
            if (networkType != SdNetworkInfo.SdNetworkType.AVAILABLE
                    && networkType != SdNetworkInfo.SdNetworkType.AVAILABLE_SECONDARY) {
                SdStateMonitor.init(403, '\0', 31).intern();
                SmiResult result = new SmiResult();
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                // The four user-limit levels give the user-limit reason, the four promotion levels
                // the promotion reason, and any other type a gateway failure.
                switch (networkType) {
                    case USER_LIMIT_LEVEL_1:
                    case USER_LIMIT_LEVEL_2:
                    case USER_LIMIT_LEVEL_3:
                    case USER_LIMIT_LEVEL_4:
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED);
                        break;
                    case PROMOTION_LIMIT_LEVEL_1:
                    case PROMOTION_LIMIT_LEVEL_2:
                    case PROMOTION_LIMIT_LEVEL_3:
                    case PROMOTION_LIMIT_LEVEL_4:
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED);
                        break;
                    default:
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                        break;
                }

                // The result is stored in the notifier and the manager before the VPN is stopped.
                SdNotifier.setResult(result);
                SmiManager.getInstance().setLastResult(result);
                SmiManager.getInstance().stopVpnService(true);
                Context context = SmiManager.getInstance().getContext();
                // User levels 1 to 4 map to FupLevel 1 to 4 and promotion levels 1 to 4 to
                // FupLevel 5 to 8, so PROMOTION_LIMIT_LEVEL_2 stores LEVEL_6; other types store 0.
                switch (networkType) {
                    case USER_LIMIT_LEVEL_1: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_1.getValue();
                        break;
                    }

                    case USER_LIMIT_LEVEL_2: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_2.getValue();
                        break;
                    }

                    case USER_LIMIT_LEVEL_3: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_3.getValue();
                        break;
                    }

                    case USER_LIMIT_LEVEL_4: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_4.getValue();
                        break;
                    }

                    case PROMOTION_LIMIT_LEVEL_1: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_5.getValue();
                        break;
                    }

                    case PROMOTION_LIMIT_LEVEL_2: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_6.getValue();
                        break;
                    }

                    case PROMOTION_LIMIT_LEVEL_3: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_7.getValue();
                        break;
                    }

                    case PROMOTION_LIMIT_LEVEL_4: {
                        SdStateMonitor.lastSdState = FupLevel.LEVEL_8.getValue();
                        SdStateMonitor.tokenCount = (SdStateMonitor.tokenIndex + 103) % 128;
                        break;
                    }

                    default: {
                        SdStateMonitor.lastSdState = 0;
                    }
                }

                String logMsg2 = SdStateMonitor.init(434, '\u2010', 14).intern();
                StringBuilder levelMessage = new StringBuilder();
                levelMessage.append(logMsg2);
                levelMessage.append(SdStateMonitor.lastSdState);
                Log.i(tag, levelMessage.toString());

                // Outside IN_APP mode the status code is set only when a context exists; in IN_APP
                // mode it is set regardless.
                if (SmiManager.getInstance().getVpnType() != VpnType.IN_APP) {
                    if (context != null) {
                        SdStateMonitor.init(448, '\0', 20).intern();
                        SdNotifier.clear(context);
                        SdNotifier.showNotification(context, SdNotifier.NotifyMode.EXTERNAL, SdStateMonitor.lastSdState);
                        SmiManager.getInstance().setStatusCodeValue(SdStateMonitor.lastSdState);
                    }
                } else {
                    // Read before any notification so the activity-level notification below uses
                    // the activity current at this point.
                    Activity activity = SmiManager.getInstance().getActivityTracker().getCurrentActivity();
                    SmiManager.getInstance().setStatusCodeValue(SdStateMonitor.lastSdState);
                    if (context != null) {
                        SdStateMonitor.tokenCount = (tokenIndex + 125) % 128;
                        if (SdStateMonitor.tokenCount % 2 != 0) {
                            boolean freezoneActive = FreezoneManager.getInstance().isFreezoneActive();
                            int trap = 39 / 0;
                            if (!freezoneActive) {
                                SdStateMonitor.init(468, '\0', 26).intern();
                                SdNotifier.showNotification(context, SdNotifier.NotifyMode.IN_APP, SdStateMonitor.lastSdState);
                            }
                        } else if (!FreezoneManager.getInstance().isFreezoneActive()) {
                            SdStateMonitor.init(468, '\0', 26).intern();
                            SdNotifier.showNotification(context, SdNotifier.NotifyMode.IN_APP, SdStateMonitor.lastSdState);
                        }
                    }

                    if (activity != null) {
                        SdStateMonitor.tokenCount = (tokenIndex + 33) % 128;
                        SdNotifier.clear(activity);
                        // The mode for the activity notification comes from the manager's
                        // messaging type.
                        SdNotifier.showNotification(activity, VpnStateMonitor.toNotifyMode(SmiManager.getInstance().getMessagingType()), SdStateMonitor.lastSdState);
                    }
                }

                // The reason is reported to the manager after notifications and status code are
                // set.
                SmiManager.getInstance().reportUnavailable(result.getSdReason());
                SdStateMonitor.tokenCount = (tokenIndex + 55) % 128;
            } else {
                SdStateMonitor.init(494, '\0', 20).intern();
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        } catch (Throwable t) {
            SdStateMonitor.checking = false;
            throw t;
        }
        checking = false;
    }

    /**
     * connecting follows the parity of the stepped counter, while retryScheduled is always cleared
     * so a later failure can start a new ConnectFailureTask.
     */
    public static void resetFlags() {
        int odd;
        tokenCount = (tokenIndex + 51) % 128;
        if (tokenCount % 2 != 0) {
            odd = 1;
        } else {
            odd = 0;
        }

        if (odd != 0) {
            SdStateMonitor.connecting = true;
        } else {
            SdStateMonitor.connecting = false;
        }

        SdStateMonitor.retryScheduled = false;
    }

    /**
     * Called for each VPN log item; without a current activity the item is ignored because its
     * text cannot be rendered.
     */
    @Override
    public final void newLog(LogItem logItem) {
        tokenCount = (tokenIndex + 35) % 128;
        Activity activity;
        if (tokenCount % 2 != 0) {
            SdStateMonitor.init(0, '\0', 106).intern();
            activity = SmiManager.getInstance().getActivityTracker().getCurrentActivity();
            if (activity == null) {
                return;
            }
        } else {
            SdStateMonitor.init(0, '\0', 19).intern();
            activity = SmiManager.getInstance().getActivityTracker().getCurrentActivity();
            if (activity == null) {
                return;
            }
        }

        // LogItem needs a Context to build its text, so the current activity is passed.
        logItem.getString(activity);
        String logMsg = logItem.getString(activity);
        // First kind: marks sawConnectLog, then, unless connecting is already set, checks the
        // package; a rejected package logs a warning, stops the VPN and clears sawConnectLog.
        if (logMsg.contains(SdStateMonitor.init(19, '\u90d3', 3).intern())) {
            SdStateMonitor.sawConnectLog = true;
            if (SdStateMonitor.connecting) {
                return;
            }
            tokenCount = (tokenIndex + 33) % 128;
            SdStateMonitor.connecting = true;
            SmiManager.getInstance().logWarning(SdStateMonitor.init(22, '\0', 12).intern());
            SdStateMonitor.init(34, '\ue9ad', 18).intern();
            com.lordatra.smi.SmiManager.getInstance().getPackageName();
            if (!ConnectivityHelper.isPackageAllowed(com.lordatra.smi.SmiManager.getInstance().getPackageName())) {
                SdStateMonitor.init(52, '\0', 27).intern();
                SmiManager.getInstance().logWarning(SdStateMonitor.init(79, '\u889d', 22).intern());
                SmiManager.getInstance().stopVpnService(true);
                SdStateMonitor.sawConnectLog = false;
                return;
            }
            SdStateMonitor.init(101, '\0', 37).intern();
            // Cleared again once the package passes, so a later connect message is checked again.
            SdStateMonitor.connecting = false;
            return;
        } else if (logMsg.contains(SdStateMonitor.init(138, '\uc3e1', 27).intern())) {
            SdStateMonitor.init(165, '\u762c', 29).intern();
            if (sawConnectLog) {
                SdStateMonitor.init(194, '\0', 30).intern();
                if (!retryScheduled && !checking) {
                    SdStateMonitor.retryScheduled = true;
                    new Thread(new ConnectFailureTask()).start();
                }
            }

            sawConnectLog = false;
            return;
        } else if (logMsg.contains(SdStateMonitor.init(224, '\0', 30).intern())) {
            SdStateMonitor.init(254, '\0', 30).intern();
            if (checking) {
                return;
            }

            if (retryScheduled) {
                return;
            }

            tokenCount = (tokenIndex + 97) % 128;
            if (ConnectivityHelper.isPackageAllowed(com.lordatra.smi.SmiManager.getInstance().getPackageName())) {
                SdStateMonitor.init(315, '\u8492', 38).intern();
                // Set before the thread starts so a log line arriving meanwhile does not start a
                // second check.
                SdStateMonitor.checking = true;
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        SdStateMonitor.checkSdState();
                    }
                }).start();
            } else {
                SdStateMonitor.init(284, '\u3d0f', 31).intern();
                SmiManager.getInstance().logWarning(SdStateMonitor.init(79, '\u889d', 22).intern());
                SmiManager.getInstance().stopVpnService(true);
            }
        }
    }

    /**
     * The generic cast is erased, so the throwable escapes unchecked; the RuntimeException return
     * type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Logs a decoded message and stops the VPN service after a failed connect.
    private static final class ConnectFailureTask implements Runnable {
        /**
         * Counters separate from the outer class, stepped the same way modulo 128.
         */
        private static int tokenIndex = 1;
        private static int tokenCount;
        private static int[] cipherKey = {};

        /**
         * Each int gives two chars, high 16 bits first, so each pair of ints forms a 4-char block
         * passed through CharCipher.process; block i lands at out[2i] to out[2i + 3], e.g. i = 2
         * fills out[4..7], and the result is cut to length.
         */
        private static String decode(int[] data, int length) {
            char[] block = new char[4];
            char[] out = new char[data.length << 1];
            // The cipher works on a clone so the shared static key array is never the one passed
            // in.
            int[] key = (int[]) cipherKey.clone();
            tokenCount = (tokenIndex + 105) % 128;
            for (int i = 0; i < data.length; i += 2) {
                block[0] = (char) (data[i] >> 16);
                block[1] = (char) data[i];
                int next = i + 1;
                block[2] = (char) (data[next] >> 16);
                block[3] = (char) data[next];
                CharCipher.process(block, key, false);
                int pos = i << 1;
                out[pos] = block[0];
                out[pos + 1] = block[1];
                out[pos + 2] = block[2];
                out[pos + 3] = block[3];
            }
            String decoded = new String(out, 0, length);
            tokenCount = (tokenIndex + 25) % 128;
            return decoded;
        }

        @Override
        public final void run() {
            // The parity of the stepped counter picks which decoded warning is logged before the
            // VPN is stopped.
            tokenIndex = (tokenCount + 7) % 128;
            boolean even = tokenIndex % 2 == 0;
            SmiManager.getInstance().logWarning((even
                    ? decode(new int[]{}, 77)
                    : decode(new int[]{}, 26)).intern());
            SmiManager.getInstance().stopVpnService(true);
        }
    }
}
