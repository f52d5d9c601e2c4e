/*
 * Keeps running totals of foreground and background usage, counts of short sessions, and two
 * UsageLog histories. It mirrors each change into SharedPrefsStore so that the constructor can
 * reload them. recordUsage and recordAltUsage are the entry points: each divides its amount by
 * 1000, then routes it by its boolean flag, a session threshold, and either connectivity or
 * SmiManager state to one of four add helpers or a short-session counter. Every preference key
 * comes from decodeString, and each write and its matching constructor read pass identical
 * arguments. The UsageLog histories are only written while SingletonFlag is enabled.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.crypto.SingletonFlag;
import com.lordatra.smi.util.SharedPrefsStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Accumulates foreground and background usage seconds, each logged in a primary and a secondary
 * log, and short-session counts, persisted through SharedPrefsStore. {@link UsageTimer} records
 * here while the gateway does not say sponsored data is available.
 */
public final class UnsponsoredTimeTracker {
    
    /**
     * Short-session tallies. primaryCount is incremented inline in recordUsage and secondaryCount
     * by countSecondary, and each is persisted as an int right after the increment.
     */
    private volatile int primaryCount = 0;
    private volatile int secondaryCount = 0;
    /**
     * Cumulative totals in whole units, since the entry points divide by 1000 before calling the
     * add helpers; reset leaves both totals and their stored keys in place.
     */
    private volatile long foregroundSeconds;
    private volatile long backgroundSeconds;
    // scrambling counters; several methods throw when their parity is off
    private static int stepCounter;
    private static int stepIndex;

    /**
     * Source characters and mixing constant for decodeString; every preference key in the class is
     * built from a slice of charTable.
     */
    private static char[] charTable;
    private static long decodeKey;
    /**
     * Per-path histories. primaryCounter takes amounts from the online branch of recordUsage or
     * the false-flag branch of recordAltUsage, and secondaryCounter takes the rest; reset replaces
     * both with empty logs.
     */
    private UsageLog primaryCounter;
    private UsageLog secondaryCounter;

    static {
        stepIndex = 1;
        decodeKey = 421067992951059565L;
        // Any Throwable raised while filling charTable is rethrown unchecked through sneakyThrow,
        // so class initialisation fails rather than leaving charTable null.
        try {
            char[] chars = new char[863];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, chars.length);
            charTable = chars;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public UnsponsoredTimeTracker() {
        // In a freshly built instance these fields are still zero, so each total and count is
        // seeded from storage when its key exists and otherwise stays zero.
        if (foregroundSeconds == 0 && SharedPrefsStore.contains(decodeString('\ua69b', 32, 0).intern())) {
            foregroundSeconds = SharedPrefsStore.getLong(decodeString('\ua69b', 32, 0).intern(), 0L);
        }
        if (backgroundSeconds == 0 && SharedPrefsStore.contains(decodeString('\u0daa', 32, 32).intern())) {
            backgroundSeconds = SharedPrefsStore.getLong(decodeString('\u0daa', 32, 32).intern(), 0L);
        }
        if (secondaryCount == 0 && SharedPrefsStore.contains(decodeString('\u4992', 42, 64).intern())) {
            secondaryCount = SharedPrefsStore.getInt(decodeString('\u4992', 42, 64).intern(), 0);
        }
        if (primaryCount == 0 && SharedPrefsStore.contains(decodeString('\0', 43, 106).intern())) {
            primaryCount = SharedPrefsStore.getInt(decodeString('\0', 43, 106).intern(), 0);
        }
        String primaryDurationsStr;
        String primaryTimestampsStr;
        String primaryHoursStr;
        String secondaryDurationsStr;
        String secondaryTimestampsStr;
        String secondaryHoursStr;
        // primaryCounter is always null at this point in a new instance, so the log is rebuilt
        // from its three stored strings; a missing key passes null to UsageLog in that position.
        if (primaryCounter == null) {
            if (SharedPrefsStore.contains(decodeString('\0', 28, 149).intern())) {
                primaryDurationsStr = SharedPrefsStore.getString(decodeString('\0', 28, 149).intern(), null);
            } else {
                primaryDurationsStr = null;
            }
            if (SharedPrefsStore.contains(decodeString('\0', 28, 177).intern())) {
                primaryTimestampsStr = SharedPrefsStore.getString(decodeString('\0', 28, 177).intern(), null);
            } else {
                primaryTimestampsStr = null;
            }
            if (SharedPrefsStore.contains(decodeString('\0', 25, 205).intern())) {
                primaryHoursStr = SharedPrefsStore.getString(decodeString('\0', 25, 205).intern(), null);
            } else {
                primaryHoursStr = null;
            }
            primaryCounter = new UsageLog(primaryDurationsStr, primaryTimestampsStr, primaryHoursStr);
        } else {
            decodeString('\uc40c', 20, 230).intern();
            decodeString('\u997b', 44, 250).intern();
        }
        // The secondary log is rebuilt the same way from its own three keys, which take offsets
        // 294, 323 and 352, disjoint from the primary ones.
        if (secondaryCounter == null) {
            if (SharedPrefsStore.contains(decodeString('\0', 29, 294).intern())) {
                secondaryDurationsStr = SharedPrefsStore.getString(decodeString('\0', 29, 294).intern(), null);
            } else {
                secondaryDurationsStr = null;
            }
            if (SharedPrefsStore.contains(decodeString('\u2a7c', 29, 323).intern())) {
                secondaryTimestampsStr = SharedPrefsStore.getString(decodeString('\u2a7c', 29, 323).intern(), null);
            } else {
                secondaryTimestampsStr = null;
            }
            if (SharedPrefsStore.contains(decodeString('\0', 26, 352).intern())) {
                secondaryHoursStr = SharedPrefsStore.getString(decodeString('\0', 26, 352).intern(), null);
            } else {
                secondaryHoursStr = null;
            }
            secondaryCounter = new UsageLog(secondaryDurationsStr, secondaryTimestampsStr, secondaryHoursStr);
        } else {
            decodeString('\uc40c', 20, 230).intern();
            decodeString('\u2d19', 48, 378).intern();
        }
    }

    /**
     * Builds a key from length characters of charTable starting at charOffset. stepCounter does
     * not change inside the loop, so every iteration takes the same branch. Call sites pass slices
     * that abut: (0,32), (32,32), (64,42) and (106,43) give four keys covering charTable[0..148]
     * with no overlap.
     */
    private static String decodeString(char key, int length, int charOffset) {
        stepIndex = (stepCounter + 121) % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            stepIndex = (stepCounter + 33) % 128;
            if (stepIndex % 2 == 0) {
                chars[index] = (char) ((charTable[charOffset / index] + (index ^ decodeKey)) / key);
                index += 30;
            } else {
                // Each output character mixes the table character with index times decodeKey and
                // with key, then truncates the result to 16 bits.
                chars[index] = (char) (charTable[charOffset + index] ^ (index * decodeKey) ^ key);
                index++;
            }
        }
        return new String(chars);
    }

    /**
     * Adds a positive amount to backgroundSeconds under the same key that addBackgroundPrimary
     * uses, so both background paths share one stored total. Only the secondary log's timestamp
     * string records which path the amount came from. Zero or negative amounts change nothing.
     */
    private void addBackgroundSecondary(int seconds) {
        if (seconds > 0) {
            stepIndex = (stepCounter + 57) % 128;
            backgroundSeconds += seconds;
            SharedPrefsStore.putLong(decodeString('\u0daa', 32, 32).intern(), backgroundSeconds);
            decodeString('\uc40c', 20, 230).intern();
            decodeString('\0', 28, 726).intern();
            if (SingletonFlag.getInstance().isEnabled()) {
                stepCounter = (stepIndex + 111) % 128;
                // The timestamp string is rewritten in full after each append, so storage always
                // matches the in-memory log.
                secondaryCounter.addTimestamp(seconds);
                SharedPrefsStore.putString(decodeString('\u2a7c', 29, 323).intern(), secondaryCounter.getTimestamps());
                decodeString('\uc40c', 20, 230).intern();
                decodeString('\u6b23', 28, 754).intern();
                secondaryCounter.getTimestamps();
                stepCounter = (stepIndex + 117) % 128;
            }
        }
        stepIndex = (stepCounter + 95) % 128;
        if (stepIndex % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Increments and persists the secondary short-session count. Callers gate it by the session
     * threshold; only recordUsage also requires SingletonFlag to be enabled.
     */
    private void countSecondary() {
        stepIndex = (stepCounter + 75) % 128;
        secondaryCount += 1;
        SharedPrefsStore.putInt(decodeString('\u4992', 42, 64).intern(), secondaryCount);
        decodeString('\uc40c', 20, 230).intern();
        decodeString('\0', 35, 523).intern();
        stepCounter = (stepIndex + 33) % 128;
    }

    /**
     * Adds a positive amount to the shared foreground total only when UsageBins.bin accepts it
     * after UsageBins.init. A rejected amount is neither totalled nor logged. If SingletonFlag is
     * enabled, the amount is also appended to the primary log.
     */
    private void addForegroundPrimary(int seconds) {
        if (seconds > 0) {
            stepCounter = (stepIndex + 53) % 128;
            UsageBins.init();
            if (UsageBins.bin(seconds)) {
                stepCounter = (stepIndex + 77) % 128;
                foregroundSeconds += seconds;
                SharedPrefsStore.putLong(decodeString('\ua69b', 32, 0).intern(), foregroundSeconds);
                decodeString('\uc40c', 20, 230).intern();
                decodeString('\ud518', 27, 648).intern();
                if (SingletonFlag.getInstance().isEnabled()) {
                    stepCounter = (stepIndex + 73) % 128;
                    // addDuration can change two of the log's strings, so both are written back to
                    // their keys immediately after the append.
                    primaryCounter.addDuration(seconds);
                    SharedPrefsStore.putString(decodeString('\0', 28, 149).intern(), primaryCounter.getHours());
                    SharedPrefsStore.putString(decodeString('\0', 25, 205).intern(), primaryCounter.getDurations());
                    decodeString('\uc40c', 20, 230).intern();
                    decodeString('\u22bf', 27, 675).intern();
                    primaryCounter.getHours();
                    decodeString('\uc40c', 20, 230).intern();
                    decodeString('\udb18', 24, 702).intern();
                    primaryCounter.getDurations();
                }
            }
        }
    }

    /**
     * Same as addBackgroundSecondary but for the primary log. Background amounts skip the
     * UsageBins check that foreground amounts must pass.
     */
    private void addBackgroundPrimary(int seconds) {
        stepIndex = (stepCounter + 51) % 128;
        if (seconds > 0) {
            backgroundSeconds += seconds;
            SharedPrefsStore.putLong(decodeString('\u0daa', 32, 32).intern(), backgroundSeconds);
            decodeString('\uc40c', 20, 230).intern();
            decodeString('\u6681', 27, 594).intern();
            if (SingletonFlag.getInstance().isEnabled()) {
                stepIndex = (stepCounter + 1) % 128;
                primaryCounter.addTimestamp(seconds);
                SharedPrefsStore.putString(decodeString('\0', 28, 177).intern(), primaryCounter.getTimestamps());
                decodeString('\uc40c', 20, 230).intern();
                decodeString('\u9cde', 27, 621).intern();
                primaryCounter.getTimestamps();
                stepCounter = (stepIndex + 3) % 128;
            }
        }
    }

    /**
     * Mirror of addForegroundPrimary that logs into secondaryCounter; it updates the same
     * foregroundSeconds key, so the foreground total does not distinguish the two paths.
     */
    private void addForegroundSecondary(int seconds) {
        if (seconds > 0) {
            UsageBins.init();
            if (UsageBins.bin(seconds)) {
                stepCounter = (stepIndex + 59) % 128;
                foregroundSeconds += seconds;
                SharedPrefsStore.putLong(decodeString('\ua69b', 32, 0).intern(), foregroundSeconds);
                decodeString('\uc40c', 20, 230).intern();
                decodeString('\0', 28, 782).intern();
                if (SingletonFlag.getInstance().isEnabled()) {
                    stepIndex = (stepCounter + 35) % 128;
                    secondaryCounter.addDuration(seconds);
                    SharedPrefsStore.putString(decodeString('\0', 29, 294).intern(), secondaryCounter.getHours());
                    SharedPrefsStore.putString(decodeString('\0', 26, 352).intern(), secondaryCounter.getDurations());
                    decodeString('\uc40c', 20, 230).intern();
                    decodeString('\0', 28, 810).intern();
                    secondaryCounter.getHours();
                    decodeString('\uc40c', 20, 230).intern();
                    decodeString('\u5fec', 25, 838).intern();
                    secondaryCounter.getDurations();
                }
            }
        }
        stepIndex = (stepCounter + 89) % 128;
    }

    /**
     * When SingletonFlag is enabled, clears both histories and both short-session counts in memory
     * and in storage. When it is disabled, nothing is cleared.
     */
    public final void reset() {
        stepCounter = (stepIndex + 95) % 128;
        if (stepCounter % 2 == 0) {
            if (SingletonFlag.getInstance().isEnabled()) {
                // The eight keys are the six log strings plus the two count keys; the foreground
                // and background total keys are deliberately absent, so those totals survive a
                // reset.
                ArrayList<String> keys = new ArrayList<String>();
                keys.add(decodeString('\0', 28, 149).intern());
                keys.add(decodeString('\0', 28, 177).intern());
                keys.add(decodeString('\0', 29, 294).intern());
                keys.add(decodeString('\u2a7c', 29, 323).intern());
                keys.add(decodeString('\0', 25, 205).intern());
                keys.add(decodeString('\0', 26, 352).intern());
                keys.add(decodeString('\u4992', 42, 64).intern());
                keys.add(decodeString('\0', 43, 106).intern());
                SharedPrefsStore.removeAll(keys);
                primaryCounter = new UsageLog();
                secondaryCounter = new UsageLog();
                primaryCount = 0;
                secondaryCount = 0;
                stepIndex = (stepCounter + 45) % 128;
            }
            return;
        }
        SingletonFlag.getInstance().isEnabled();
        throw null;
    }

    /**
     * Returns the in-memory primary short-session count, which the constructor seeded and
     * recordUsage keeps in step with storage.
     */
    public final int getPrimaryCount() {
        stepCounter = (stepIndex + 67) % 128;
        int count = primaryCount;
        stepIndex = (stepCounter + 87) % 128;
        if (stepIndex % 2 == 1) {
            return count;
        }
        throw null;
    }

    /**
     * Returns the in-memory foreground total, which is shared by both foreground add paths.
     */
    public final long getForegroundSeconds() {
        stepIndex = (stepCounter + 121) % 128;
        long seconds = foregroundSeconds;
        stepIndex = (stepCounter + 99) % 128;
        return seconds;
    }

    /**
     * Reads straight from the primary log, so the result reflects every timestamp appended since
     * construction or the last reset.
     */
    public final String getPrimaryTimestamps() {
        stepCounter = (stepIndex + 77) % 128;
        String timestamps = primaryCounter.getTimestamps();
        stepCounter = (stepIndex + 51) % 128;
        return timestamps;
    }

    public final String getPrimaryHours() {
        stepCounter = (stepIndex + 47) % 128;
        if (stepCounter % 2 == 0) {
            return primaryCounter.getHours();
        }
        primaryCounter.getHours();
        throw null;
    }

    /**
     * Delegates to UsageLog.toJson on the primary history, which holds the log as last updated or
     * reloaded.
     */
    public final JSONObject getPrimaryJson() {
        stepCounter = (stepIndex + 99) % 128;
        if (stepCounter % 2 == 0) {
            return primaryCounter.toJson();
        }
        primaryCounter.toJson();
        throw null;
    }

    /**
     * Returns the secondary short-session count, which both entry points increment through
     * countSecondary.
     */
    public final int getSecondaryCount() {
        stepCounter = (stepIndex + 67) % 128;
        int count = secondaryCount;
        stepIndex = (stepCounter + 57) % 128;
        if (stepIndex % 2 != 0) {
            return count;
        }
        throw null;
    }

    public final String getSecondaryTimestamps() {
        stepCounter = (stepIndex + 115) % 128;
        String timestamps;
        if (stepCounter % 2 != 0) {
            timestamps = secondaryCounter.getTimestamps();
            int zero = 71 / 0;
        } else {
            timestamps = secondaryCounter.getTimestamps();
        }
        return timestamps;
    }

    public final String getSecondaryHours() {
        stepIndex = (stepCounter + 93) % 128;
        String hours;
        if (stepIndex % 2 != 0) {
            hours = secondaryCounter.getHours();
        } else {
            hours = secondaryCounter.getHours();
            int zero = 50 / 0;
        }
        return hours;
    }

    /**
     * Delegates to UsageLog.toJson on the secondary history.
     */
    public final JSONObject getSecondaryJson() {
        stepCounter = (stepIndex + 101) % 128;
        JSONObject json;
        if (stepCounter % 2 == 0) {
            json = secondaryCounter.toJson();
        } else {
            json = secondaryCounter.toJson();
            int zero = 98 / 0;
        }
        return json;
    }

    /**
     * Routes one usage amount. Background amounts go to the primary log when online and to the
     * secondary log when offline. Foreground amounts below the session threshold count as short
     * sessions; the others are added to the foreground total.
     */
    public final void recordUsage(boolean backgrounded, long seconds) {
        decodeString('\uc40c', 20, 230).intern();
        decodeString('\uaee8', 22, 482).intern();
        if (seconds > 0) {
            // Integer division: 2500 becomes 2, and anything under 1000 becomes 0. A zero later
            // adds nothing in the helpers, but it can still count as a short session if the
            // threshold is positive.
            seconds /= 1000;
            if (backgrounded) {
                stepIndex = (stepCounter + 75) % 128;
                // The cast keeps only the low 32 bits, so the helpers see a truncated value for
                // amounts above Integer.MAX_VALUE.
                int secondsInt = (int) seconds;
                if (ConnectivityHelper.isOnline()) {
                    stepCounter = (stepIndex + 95) % 128;
                    boolean odd = stepCounter % 2 != 0;
                    addBackgroundPrimary(secondsInt);
                    if (odd) {
                        int zero = 57 / 0;
                    }
                    stepIndex = (stepCounter + 1) % 128;
                    if (stepIndex % 2 != 0) {
                        return;
                    }
                    throw null;
                } else {
                    addBackgroundSecondary(secondsInt);
                }
            } else if (seconds < ConnectivityHelper.getSessionThreshold()) {
                // Short sessions are only counted while SingletonFlag is enabled. Online sessions
                // go to the secondary count and offline ones to the primary count, the reverse of
                // the log routing.
                if (SingletonFlag.getInstance().isEnabled()) {
                    if (ConnectivityHelper.isOnline()) {
                        countSecondary();
                    } else {
                        // Persisted immediately under the same key that the constructor reads and
                        // reset removes.
                        primaryCount += 1;
                        SharedPrefsStore.putInt(decodeString('\0', 43, 106).intern(), primaryCount);
                        decodeString('\uc40c', 20, 230).intern();
                        decodeString('\uf4d3', 36, 558).intern();
                        stepCounter = (stepIndex + 123) % 128;
                    }
                }
            } else {
                int secondsInt = (int) seconds;
                if (ConnectivityHelper.isOnline()) {
                    stepIndex = (stepCounter + 67) % 128;
                    addForegroundPrimary(secondsInt);
                } else {
                    addForegroundSecondary(secondsInt);
                }
            }
        } else {
            decodeString('\uc40c', 20, 230).intern();
            decodeString('\0', 37, 445).intern();
        }
    }

    /**
     * Alternate router. The flag picks the secondary log when true and the primary log when false,
     * and SmiManager's enabled state picks foreground versus background; connectivity is not
     * consulted. Non-positive input changes nothing.
     */
    public final void recordAltUsage(boolean z, long seconds) {
        decodeString('\uc40c', 20, 230).intern();
        decodeString('\0', 19, 504).intern();
        if (seconds > 0) {
            seconds /= 1000;
            if (z) {
                stepCounter = (stepIndex + 11) % 128;
                if (SmiManager.getInstance().isEnabled()) {
                    // With the flag set there is no threshold check, so even short amounts are
                    // added to the foreground total.
                    addForegroundSecondary((int) seconds);
                    return;
                } else {
                    addBackgroundSecondary((int) seconds);
                    return;
                }
            }
            if (SmiManager.getInstance().isEnabled()) {
                stepIndex = (stepCounter + 23) % 128;
                if (stepIndex % 2 != 0) {
                    // Unlike recordUsage, this short-session count is not gated by SingletonFlag.
                    if (seconds < ConnectivityHelper.getSessionThreshold()) {
                        countSecondary();
                        stepIndex = (stepCounter + 105) % 128;
                        if (stepIndex % 2 != 0) {
                            return;
                        }
                        throw null;
                    } else {
                        addForegroundPrimary((int) seconds);
                        return;
                    }
                }
                ConnectivityHelper.getSessionThreshold();
                throw null;
            } else {
                addBackgroundPrimary((int) seconds);
                return;
            }
        }
        decodeString('\uc40c', 20, 230).intern();
        decodeString('\0', 37, 445).intern();
    }

    /**
     * Lets the static initializer rethrow any Throwable, including checked ones, without declaring
     * it. The cast to T is unchecked, so the original exception object propagates unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
