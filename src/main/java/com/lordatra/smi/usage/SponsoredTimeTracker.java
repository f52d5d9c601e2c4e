package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.crypto.SingletonFlag;
import com.lordatra.smi.util.SharedPrefsStore;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Accumulates foreground and background usage seconds and a session count,
 * persisted through SharedPrefsStore. {@link UsageTimer} records here while the gateway says
 * sponsored data is available; the sync threads add their request times here too.
 */
public final class SponsoredTimeTracker {
    private static int rotationIndex;
    private static int rotationNext = 1;
    private static long decodeKey = 6900083210944529302L;
    private static char[] decodeTable = {};
    private UsageLog store;
    private volatile long foregroundSeconds;
    private volatile long backgroundSeconds;
    private volatile int sessionCount = 0;
    public SponsoredTimeTracker() {
        if (0 == foregroundSeconds && SharedPrefsStore.contains(decodeString('\u259d', 30, 0).intern())) {
            foregroundSeconds = SharedPrefsStore.getLong(decodeString('\u259d', 30, 0).intern(), 0L);
        }
        if (0 == backgroundSeconds && SharedPrefsStore.contains(decodeString('\u109b', 30, 30).intern())) {
            backgroundSeconds = SharedPrefsStore.getLong(decodeString('\u109b', 30, 30).intern(), 0L);
        }
        if ((0 != sessionCount) || !(SharedPrefsStore.contains(decodeString('\u6973', 28, 60).intern()))) {
        } else {
            sessionCount = SharedPrefsStore.getInt(decodeString('\u6973', 28, 60).intern(), 0);
        }
        if ((null != store ? (char)30 : (char)181) == 30) {
            decodeString('\uc4d6', 20, 167).intern();
            decodeString('\0', 37, 187).intern();
        } else {
            String timestamps = null;
            if (!(SharedPrefsStore.contains(decodeString('\u5a1e', 26, 88).intern()))) {
            } else {
                timestamps = SharedPrefsStore.getString(decodeString('\u5a1e', 26, 88).intern(), null);
            }
            String durations = null;
            if ((!(SharedPrefsStore.contains(decodeString('\0', 26, 114).intern())))) {
            } else {
                durations = SharedPrefsStore.getString(decodeString('\0', 26, 114).intern(), null);
            }
            String hours = null;
            if (SharedPrefsStore.contains(decodeString('\0', 27, 140).intern())) {
                hours = SharedPrefsStore.getString(decodeString('\0', 27, 140).intern(), null);
            }
            store = new UsageLog(timestamps, durations, hours);
        }
    }

    // XOR-decodes a slice of decodeTable into a string.
    private static String decodeString(char c, int len, int idx) {
        char[] ca = new char[len];
        int a = rotationIndex + 77;
        rotationNext = a % 128;
        int r = a % 2;

        for (int i = 0; i < len;) {
            ca[i] = (char) (decodeTable[idx + i] ^ (i * decodeKey) ^ c);

            i++;
            int b = rotationNext + 29;
            rotationIndex = b % 128;
            int c1 = b % 2;
        }

        return new String(ca);
    }

    private void addBackgroundSeconds(int aBackgroundSeconds) {
        int index = rotationIndex;
        int a = index + 109;
        rotationNext = a % 128;
        int b = a % 2;
        if ((aBackgroundSeconds > 0 ? '\u0091' : (char) 16) != 16) {
            index += 39;
            rotationNext = index % 128;
            int b1 = index % 2;
            backgroundSeconds += aBackgroundSeconds;
            SharedPrefsStore.putLong(decodeString('\u109b', 30, 30).intern(), backgroundSeconds);
            decodeString('\uc4d6', 20, 167).intern();
            decodeString('\ue906', 22, 287).intern();
            if ((!(SingletonFlag.getInstance().isEnabled()) ? '\u0037' : 'I') == '\u0037') {
            } else {
                int c = rotationNext + 85;
                rotationIndex = c % 128;
                int c1 = c % 2;
                store.addDuration(aBackgroundSeconds);
                SharedPrefsStore.putString(decodeString('\0', 26, 114).intern(), store.getDurations());
                decodeString('\uc4d6', 20, 167).intern();
                decodeString('\0', 22, 309).intern();
                store.getDurations();
            }
        } else {
        }
        int d = rotationIndex + 75;
        rotationNext = d % 128;
        int e = d % 2;
    }

    private void addForegroundSeconds(int aForegroundSeconds) {
        int a = rotationIndex + 101;
        rotationNext = a % 128;
        if ((a % 2 == 0 ? '_' : '5') == 95) {
            throw new NullPointerException();
        } else {
            if (aForegroundSeconds > 0) {
                AnalyticsReporter.getInstance();
                long longVal = aForegroundSeconds;
                if ((!(AnalyticsReporter.isWithinDay(longVal)) ? 27 : 11) != 11) {
                } else {
                    int d = rotationNext + 97;
                    rotationIndex = d % 128;
                    int e = d % 2;
                    foregroundSeconds += longVal;
                    SharedPrefsStore.putLong(decodeString('\u259d', 30, 0).intern(), foregroundSeconds);
                    decodeString('\uc4d6', 20, 167).intern();
                    decodeString('\0', 22, 224).intern();
                    if ((SingletonFlag.getInstance().isEnabled() ? 'D' : 30) == 68) {
                        store.addTimestamp(longVal);
                        SharedPrefsStore.putString(decodeString('\u5a1e', 26, 88).intern(), store.getTimestamps());
                        SharedPrefsStore.putString(decodeString('\0', 27, 140).intern(), store.getHours());
                        decodeString('\uc4d6', 20, 167).intern();
                        decodeString('\0', 22, 246).intern();
                        store.getTimestamps();
                        decodeString('\uc4d6', 20, 167).intern();
                        decodeString('\0', 19, 268).intern();
                        store.getHours();
                    } else {
                    }
                }
            }
        }
        int f = rotationIndex + 9;
        rotationNext = f % 128;
        int g = f % 2;
    }

    private void incrementSessionCount() {
        int a = rotationIndex + 33;
        rotationNext = a % 128;
        int b = a % 2;
        sessionCount = sessionCount + 1;
        SharedPrefsStore.putInt(decodeString('\u6973', 28, 60).intern(), sessionCount);
        decodeString('\uc4d6', 20, 167).intern();
        decodeString('\0', 29, 331).intern();
        int c = rotationNext + 1;
        rotationIndex = c % 128;
        int d = c % 2;
    }

    /**
     * @return the foregroundSeconds
     */
    public final long getForegroundSeconds() {
        int a = rotationNext + 15;
        rotationIndex = a % 128;
        if ((a % 2 != 0 ? 'F' : 11) != 'F') {
            long seconds = foregroundSeconds;
            int b = rotationIndex + 105;
            rotationNext = b % 128;
            if (b % 2 != 0) {
                return seconds;
            }
            throw new NullPointerException();
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * @return the sessionCount
     */
    public final int getSessionCount() {
        int a = rotationIndex + 47;
        rotationNext = a % 128;
        if ((a % 2 == 0 ? '/' : 24) != 47) {
            return sessionCount;
        } else {
            throw new NullPointerException();
        }
    }

    public final void recordUsage(boolean backgrounded, long elapsed) {
        decodeString('\uc4d6', 20, 167).intern();
        decodeString('\uf713', 21, 409).intern();
        if (((elapsed > 0L ? 'O' : 'v') != 'O')) {
            decodeString('\uc4d6', 20, 167).intern();
            decodeString('\0', 30, 379).intern();
        } else {
            long seconds = ((elapsed / 1000L));
            if (backgrounded) {
                int a = rotationIndex + 83;
                rotationNext = a % 128;
                if (a % 2 != 0) {
                    addBackgroundSeconds((int) (seconds));
                    int b = rotationIndex + 33;
                    rotationNext = b % 128;
                    if (b % 2 != 0) {
                        return;
                    }
                    throw new NullPointerException();
                }
                addBackgroundSeconds((int) (seconds));
                throw new NullPointerException();
            }
            if (seconds >= ConnectivityHelper.getSessionThreshold()) {
                addForegroundSeconds((int) (seconds));
                return;
            }
            incrementSessionCount();
        }
    }

    public final void addElapsed(long e) {
        int a = rotationNext + 97;
        rotationIndex = a % 128;
        if ((a % 2 != 0 ? '\f' : '/') == '\f') {
            decodeString('\uc4d6', 2, 13319).intern();
            decodeString('\u3564', 35, 28605).intern();
            if (((e > 1L ? '_' : '-') != '_')) {
                decodeString('\uc4d6', 20, 167).intern();
                decodeString('\0', 30, 379).intern();
                return;
            }
        } else {
            decodeString('\uc4d6', 20, 167).intern();
            decodeString('\u3564', 19, 360).intern();
            if (((e > 0L ? '4' : '\u000f') != '\u000f')) {
            } else {
                decodeString('\uc4d6', 20, 167).intern();
                decodeString('\0', 30, 379).intern();
                return;
            }
        }

        long seconds = ((e / 1000L));
        if ((SmiManager.getInstance().isEnabled())) {
            if (seconds < ConnectivityHelper.getSessionThreshold()) {
                incrementSessionCount();
                int a3 = rotationIndex + 55;
                rotationNext = a3 % 128;
                if ((a3 % 2 == 0 ? (char) 29 : 22) == 22) {
                    return;
                }
                throw new NullPointerException();
            }
            addForegroundSeconds((int) (seconds));
            return;
        }
        addBackgroundSeconds((int) (seconds));
    }

    public final void reset() {
        int a = rotationNext + 97;
        rotationIndex = a % 128;
        if ((a % 2 != 0 ? ']' : 'L') == ']') {
            SingletonFlag.getInstance().isEnabled();
            throw new NullPointerException();
        } else if ((SingletonFlag.getInstance().isEnabled())) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add(decodeString('\u5a1e', 26, 88).intern());
            keys.add(decodeString('\0', 26, 114).intern());
            keys.add(decodeString('\0', 27, 140).intern());
            keys.add(decodeString('\u259d', 30, 0).intern());
            keys.add(decodeString('\u109b', 30, 30).intern());
            keys.add(decodeString('\u6973', 28, 60).intern());
            SharedPrefsStore.removeAll(keys);
            store = new UsageLog();
            sessionCount = 0;
            foregroundSeconds = 0;
            backgroundSeconds = 0;
            int b = rotationNext + 11;
            rotationIndex = b % 128;
            int c = b % 2;
        } else {
        }
    }

    public final String getDurations() {
        int a = rotationIndex + 103;
        rotationNext = a % 128;
        if ((a % 2 == 0 ? '\u001a' : '6') != '\u001a') {
            return store.getDurations();
        } else {
            store.getDurations();
            throw new NullPointerException();
        }
    }

    /** The foreground seconds recorded since the last reset, as the store lists them. */
    public final String getPrimaryValues() {
        return store.getTimestamps();
    }

    public final JSONObject toJson() {
        int a = rotationIndex + 21;
        rotationNext = a % 128;
        if ((a % 2 == 0 ? '\u001f' : 'D') != 31) {
            return store.toJson();
        } else {
            JSONObject rc = store.toJson();
            int i = 68 / 0;
            return rc;
        }
    }
}
