/*
 * Holds per-session configuration values with defaults filled in by the constructor, exposed
 * through getters and setters. Each accessor adds a fixed constant to one of the two static
 * counters, stores the sum mod 128 into the other counter, and often checks the parity of that
 * sum. Depending on the result, the accessor may throw NullPointerException (throw null) or
 * ArithmeticException (division by zero), and setters usually do this after the field is already
 * written. Because mod 128 keeps parity, whether a call succeeds depends only on whether
 * guardState or guardCounter is even when the call starts. Each call also changes that parity for
 * later calls.
 */
package com.lordatra.smi.cache;

import com.codec.cipher.CipherUtil;

/**
 * Settings the session keeps ({@link SessionState#getSettings()}): retry counts, intervals and
 * timeouts, the upload interval and the label header; {@link com.lordatra.smi.crypto.ServerConfig}
 * keeps one for the device sync address.
 *
 * <p>Every accessor updates the shared static counters guardCounter and guardState, and some
 * accessors throw depending on their parity. Calls on any instance therefore affect later calls on
 * all instances, and the counters are not synchronized.
 */
public final class SessionSettings {
    private boolean active;
    private String label;
    private boolean flagged;
    private boolean visible;
    private int errorCount;
    private int maxRetries;
    private SessionMode mode;
    private int bufferSize;
    private boolean loaded;
    private String message;
    private int maxAttempts;
    private int timeoutSeconds;
    private int maxConnections;
    private boolean running;
    private int uploadIntervalMinutes;
    private String url;
    private int queueSize;
    private int pollInterval;
    private int offset;
    private int intervalSeconds;
    private boolean enabled;
    private boolean ready;
    private int quality;
    private int batchSize;
    private boolean cached;
    /**
     * Key chars that decodeString passes to CipherUtil.transformPair for every pair; they are set
     * once in the static block and never reassigned.
     */
    private static char decodeKeyD;
    private static char decodeKeyA;
    private static char decodeKeyC;
    private static char decodeKeyB;
    // Counters stirred by every accessor; their parity decides whether an accessor throws.
    private static int guardCounter;
    /**
     * guardState starts at 0 because the static block leaves it unset. Every update stores a
     * nonnegative sum mod 128 and each addend is at most 125, so both counters stay within 0 to
     * 127 and no sum can overflow.
     */
    private static int guardState;

    static {
        decodeKeyD = '\u7f3b';
        decodeKeyA = '\u411c';
        decodeKeyC = '\u6cc3';
        decodeKeyB = '\ua648';
        // Starting guardCounter at 1 (odd) and guardState at 0 (even) lets the first calls pass
        // the checks that require an odd guardCounter or an even guardState.
        guardCounter = 1;
    }

    public SessionSettings() {
        // The visible effect here is on the counters: decodeString sets guardState to
        // (guardCounter+123)%128 for each pair. With guardCounter at 1, guardState becomes 124
        // before any field below is assigned.
        decodeString("\0\0\0\0\0\0").intern();
        label = "";
        message = "";
        url = "";
        running = true;
        mode = SessionMode.DEFAULT;
        cached = false;
        visible = false;
        flagged = false;
        loaded = false;
        ready = true;
        active = false;
        enabled = false;
        maxRetries = 10;
        bufferSize = 2;
        pollInterval = 15;
        batchSize = 10;
        uploadIntervalMinutes = 720;
        intervalSeconds = 60;
        timeoutSeconds = 5;
        offset = 0;
        errorCount = 0;
        maxAttempts = 3;
        queueSize = 5;
        maxConnections = 8;
        quality = LogLevel.DEFAULT.value;
    }

    /**
     * The field is stored before any check. guardState+83 and guardState+63 are both odd exactly
     * when guardState is even, so the method returns only then. For example, guardState 0 gives 83
     * and 63 and the call returns with guardCounter 63, while guardState 1 gives 84 and throws
     * NullPointerException.
     */
    public final void setBatchSize(int batchSize) {
        int countA = guardState;
        int countB = countA + 83;
        guardCounter = countB % 128;
        int arithmeticResult = countB % 2;
        boolean useBranch = arithmeticResult == 0;
        this.batchSize = batchSize;
        if (!useBranch) {
            countA += 63;
            guardCounter = countA % 128;
            if (countA % 2 != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * This method never throws. For example, guardState 10 sets guardCounter to 135%128=7 and then
     * guardState to (7+45)%128=52.
     */
    public final void setLabel(String label) {
        int countA = guardState + 125;
        int countB = guardCounter = countA % 128;
        this.label = label;
        countB += 45;
        guardState = countB % 128;
    }

    /**
     * This method never throws; it sets guardCounter to (guardState+101)%128 and then guardState
     * to that value plus 83, mod 128.
     */
    public final void setCached(boolean cached) {
        int countA = guardState + 101;
        int countB = guardCounter = countA % 128;
        this.cached = cached;
        countB += 83;
        guardState = countB % 128;
    }

    /**
     * Returns only when guardCounter is odd, because then guardCounter+31 is even. For example,
     * guardCounter 1 gives 32, and guardState becomes 32. An even guardCounter ends in
     * ArithmeticException after guardState has already been updated.
     */
    public final boolean isCached() {
        int countA = guardCounter + 31;
        guardState = countA % 128;
        boolean result;
        if (countA % 2 != 0) {
            result = this.cached;
            int divide = 98 / 0;
        } else {
            result = this.cached;
        }
        return result;
    }

    /**
     * This method never throws. The first write to guardCounter is overwritten, so guardCounter
     * ends as (guardState+37)%128.
     */
    public final int getMaxAttempts() {
        int countA = guardState;
        int countB = countA + 73;
        guardCounter = countB % 128;
        int result = this.maxAttempts;
        countA += 37;
        guardCounter = countA % 128;
        return result;
    }

    /**
     * Throws NullPointerException when guardState is odd, because guardState+13+9 has the same
     * parity as guardState. In that case guardCounter and guardState are both updated before the
     * throw.
     */
    public final String getMessage() {
        int countA = guardState + 13;
        int countB = guardCounter = countA % 128;
        String result = this.message;
        countB += 9;
        guardState = countB % 128;
        boolean ok = countB % 2 != 0;
        if (ok) {
            throw null;
        }
        return result;
    }

    /**
     * Returns only when guardState is even, which makes guardState+57 odd; otherwise it throws
     * NullPointerException.
     */
    public final boolean isEnabled() {
        int countA = guardState + 57;
        guardCounter = countA % 128;
        boolean ok = countA % 2 != 0;
        if (!ok) {
            throw null;
        }
        return this.enabled;
    }

    /**
     * Returns only when guardState+21 and guardState+103 are both odd. Since both added numbers
     * are odd, these sums share parity, so the method returns exactly when guardState is even. In
     * all other cases it throws NullPointerException.
     */
    public final int getMaxRetries() {
        int countA = guardState;
        int countB = countA + 21;
        guardCounter = countB % 128;
        boolean ok = countB % 2 == 0;
        if (!ok) {
            int result = this.maxRetries;
            countA += 103;
            guardCounter = countA % 128;
            ok = countA % 2 == 0;
            if (!ok) {
                return result;
            }
            throw null;
        }
        throw null;
    }

    /**
     * After the field is stored, an even guardCounter makes guardCounter+83 odd and raises
     * ArithmeticException. In that case guardCounter is left unchanged; otherwise it becomes
     * (guardState+1)%128.
     */
    public final void setErrorCount(int errorCount) {
        int countA = guardCounter + 83;
        int countB = guardState = countA % 128;
        boolean ok = countA % 2 == 0;
        this.errorCount = errorCount;
        if (!ok) {
            int divide = 55 / 0;
        }
        countB += 1;
        guardCounter = countB % 128;
    }

    /**
     * The +95 write to guardState is overwritten by the +107 write. The call therefore throws only
     * when guardCounter is even, and the field has already been set.
     */
    public final void setActive(boolean active) {
        int countA = guardCounter;
        int countB = countA + 95;
        guardState = countB % 128;
        this.active = active;
        countB = countA + 107;
        guardState = countB % 128;
        boolean ok = countB % 2 == 0;
        if (!ok) {
            throw null;
        }
    }

    /**
     * This method never throws; it sets guardState from guardCounter+99 and then guardCounter from
     * that value plus 101.
     */
    public final int getQueueSize() {
        int countA = guardCounter + 99;
        int countB = guardState = countA % 128;
        int result = this.queueSize;
        countB += 101;
        guardCounter = countB % 128;
        return result;
    }

    /**
     * This method never throws; guardCounter ends as (guardState+99)%128.
     */
    public final String getUrl() {
        int countA = guardState;
        int countB = countA + 1;
        guardCounter = countB % 128;
        String result = this.url;
        countA += 99;
        guardCounter = countA % 128;
        return result;
    }

    /**
     * Throws NullPointerException after storing when guardCounter is even, because
     * guardCounter+119 is then odd.
     */
    public final void setBufferSize(int bufferSize) {
        int countA = guardCounter + 119;
        guardState = countA % 128;
        boolean ok = countA % 2 == 0;
        this.bufferSize = bufferSize;
        if (!ok) {
            throw null;
        }
    }

    /**
     * guardState ends as (guardCounter+29)%128. An even guardCounter makes that value odd and
     * raises ArithmeticException after the message is stored.
     */
    public final void setMessage(String message) {
        int countA = guardCounter;
        int countB = countA + 79;
        guardState = countB % 128;
        this.message = message;
        countA += 29;
        guardState = countA % 128;
        boolean ok = countA % 2 != 0;
        if (ok) {
            int divide = 59 / 0;
        }
    }

    /**
     * This method never throws; it updates guardState from guardCounter+117 and then guardCounter
     * from that value plus 49.
     */
    public final void setFlagged(boolean flagged) {
        int countA = guardCounter + 117;
        int countB = guardState = countA % 128;
        this.flagged = flagged;
        countB += 49;
        guardCounter = countB % 128;
    }

    /**
     * Returns only when guardState is even, so that guardState+117 is odd; otherwise it throws
     * NullPointerException.
     */
    public final boolean isRunning() {
        int countA = guardState;
        int countB = countA + 71;
        guardCounter = countB % 128;
        boolean result = this.running;
        countA += 117;
        guardCounter = countA % 128;
        boolean ok = countA % 2 != 0;
        if (!ok) {
            throw null;
        }
        return result;
    }

    /**
     * This method never throws. The parity values computed here are discarded, and guardCounter
     * ends as (guardState+11)%128.
     */
    public final int getTimeout() {
        int countA = guardState;
        int countB = countA + 39;
        guardCounter = countB % 128;
        countB = countB % 2;
        int result = this.timeoutSeconds;
        countA += 11;
        guardCounter = countA % 128;
        countA = countA % 2;
        return result;
    }

    /**
     * Returns only when guardCounter is odd. For example, guardCounter 1 gives 54 (even), then 68
     * (even), so no exception occurs and guardState ends at 68. An even guardCounter throws
     * NullPointerException after the field is stored.
     */
    public final void setQuality(int quality) {
        int countA = guardCounter;
        int countB = countA + 53;
        guardState = countB % 128;
        boolean ok = countB % 2 == 0;
        this.quality = quality;
        if (ok) {
            countA += 67;
            guardState = countA % 128;
            if (countA % 2 != 0) {
                int divide = 77 / 0;
            }
            return;
        }
        throw null;
    }

    /**
     * The two addends sum to 122, which is even, so countB has guardCounter's parity. The method
     * therefore returns only when guardCounter is odd.
     */
    public final int getMaxConnections() {
        int countA = guardCounter + 17;
        int countB = guardState = countA % 128;
        int result = this.maxConnections;
        countB += 105;
        guardCounter = countB % 128;
        boolean ok = countB % 2 != 0;
        if (!ok) {
            throw null;
        }
        return result;
    }

    /**
     * Returns only when guardCounter is odd, because guardCounter+117 is then even; otherwise it
     * throws NullPointerException.
     */
    public final int getBatchSize() {
        int countA = guardCounter + 117;
        guardState = countA % 128;
        boolean ok = countA % 2 == 0;
        if (ok) {
            return this.batchSize;
        }
        throw null;
    }

    /**
     * The addends 69 and 75 sum to 144, so the final parity matches guardCounter. The call throws
     * after storing when guardCounter is even.
     */
    public final void setMaxConnections(int maxConnections) {
        int countA = guardCounter + 69;
        int countB = guardState = countA % 128;
        this.maxConnections = maxConnections;
        countB += 75;
        guardCounter = countB % 128;
        boolean ok = countB % 2 == 0;
        if (ok) {
            throw null;
        }
    }

    /**
     * An even guardState+13 throws ArithmeticException after uploadIntervalMinutes is stored.
     */
    public final void setUploadIntervalMinutes(int uploadIntervalMinutes) {
        int countA = guardState + 13;
        guardCounter = countA % 128;
        boolean ok = countA % 2 == 0;
        this.uploadIntervalMinutes = uploadIntervalMinutes;
        if (ok) {
            int divide = 27 / 0;
        }
    }

    /**
     * Raises ArithmeticException after storing when guardCounter is even, because guardCounter+115
     * is then odd.
     */
    public final void setUrl(String url) {
        int countA = guardCounter + 115;
        guardState = countA % 128;
        boolean ok = countA % 2 == 0;
        this.url = url;
        if (!ok) {
            int divide = 67 / 0;
        }
    }

    /**
     * This method never throws. The parity results are discarded, and guardCounter ends as
     * (guardState+117)%128.
     */
    public final void setRunning(boolean running) {
        int countA = guardState;
        int countB = countA + 47;
        guardCounter = countB % 128;
        countB = countB % 2;
        this.running = running;
        countA += 117;
        guardCounter = countA % 128;
        countA = countA % 2;
    }

    /**
     * Returns only when guardCounter is odd. When guardCounter is even, guardState is updated and
     * then NullPointerException is thrown.
     */
    public final boolean isReady() {
        int countA = guardCounter + 69;
        int countB = countA % 128;
        guardState = countB;
        boolean ok = countA % 2 == 0;
        if (ok) {
            boolean result = this.ready;
            countB += 71;
            guardCounter = countB % 128;
            return result;
        }
        throw null;
    }

    /**
     * This method never throws; it sets guardState from guardCounter+95 and then guardCounter from
     * that value plus 35.
     */
    public final int getUploadIntervalMinutes() {
        int countA = guardCounter + 95;
        int countB = guardState = countA % 128;
        int result = this.uploadIntervalMinutes;
        countB += 35;
        guardCounter = countB % 128;
        return result;
    }

    /**
     * Both checks fail on the same condition, an even guardCounter, which makes guardCounter+113
     * and guardCounter+87 odd. For example, guardCounter 1 gives 114 and 88, so the call returns
     * with guardState 88.
     */
    public final void setQueueSize(int queueSize) {
        int countA = guardCounter;
        int countB = countA + 113;
        guardState = countB % 128;
        boolean ok = countB % 2 == 0;
        this.queueSize = queueSize;
        if (!ok) {
            int divide = 47 / 0;
        }
        countA += 87;
        guardState = countA % 128;
        ok = countA % 2 == 0;
        if (!ok) {
            int divide = 46 / 0;
        }
    }

    /**
     * guardState ends as (guardCounter+3)%128. The call throws when guardCounter is even, which
     * makes that value odd.
     */
    public final void setIntervalSeconds(int intervalSeconds) {
        int countA = guardCounter;
        int countB = countA + 17;
        guardState = countB % 128;
        countB = countB % 2;
        this.intervalSeconds = intervalSeconds;
        countA += 3;
        guardState = countA % 128;
        boolean ok = countA % 2 != 0;
        if (ok) {
            throw null;
        }
    }

    /**
     * This method never throws; it updates guardState from guardCounter+93 and then guardCounter
     * from that value plus 67.
     */
    public final void setEnabled(boolean enabled) {
        int countA = guardCounter + 93;
        int countB = guardState = countA % 128;
        this.enabled = enabled;
        countB += 67;
        guardCounter = countB % 128;
    }

    /**
     * This method never throws. The parity values are discarded, and guardCounter ends as
     * (guardState+75)%128.
     */
    public final boolean isActive() {
        int countA = guardState;
        int countB = countA + 43;
        guardCounter = countB % 128;
        countB = countB % 2;
        boolean result = this.active;
        countA += 75;
        guardCounter = countA % 128;
        countA = countA % 2;
        return result;
    }

    /**
     * This method never throws; it sets guardState from guardCounter+27 and then guardCounter from
     * that value plus 107.
     */
    public final int getIntervalSeconds() {
        int countA = guardCounter + 27;
        int countB = guardState = countA % 128;
        int result = this.intervalSeconds;
        countB += 107;
        guardCounter = countB % 128;
        return result;
    }

    /**
     * guardState+119 and guardState+89 are both odd exactly when guardState is even, so the method
     * returns only then. For example, guardState 0 returns the field and leaves guardCounter at
     * 89.
     */
    public final int getErrorCount() {
        int countA = guardState;
        int countB = countA + 119;
        guardCounter = countB % 128;
        boolean ok = countB % 2 == 0;
        if (!ok) {
            int result = this.errorCount;
            countA += 89;
            guardCounter = countA % 128;
            ok = countA % 2 == 0;
            if (!ok) {
                return result;
            }
            throw null;
        }
        throw null;
    }

    /**
     * This method never throws; guardState ends as (guardCounter+93)%128.
     */
    public final SessionMode getMode() {
        int countA = guardCounter;
        int countB = countA + 69;
        guardState = countB % 128;
        countB = countB % 2;
        SessionMode result = this.mode;
        countA += 93;
        guardState = countA % 128;
        countA = countA % 2;
        return result;
    }

    /**
     * Returns only when guardState is even. In that case countB has the parity of guardState+160,
     * which is even, so the ArithmeticException branch is not taken. An odd guardState throws
     * NullPointerException.
     */
    public final String getLabel() {
        int countA = guardState + 43;
        int countB = countA % 128;
        guardCounter = countB;
        boolean ok = countA % 2 == 0;
        if (!ok) {
            String result = this.label;
            countB += 117;
            guardState = countB % 128;
            if (countB % 2 != 0) {
                int divide = 87 / 0;
            }
            return result;
        }
        throw null;
    }

    /**
     * Returns only when guardState is even, because guardState+123 is then odd. For example,
     * guardState 0 sets guardCounter to 123 and guardState to (123+99)%128=94.
     */
    public final void setMaxRetries(int maxRetries) {
        int countA = guardState + 123;
        int countB = countA % 128;
        guardCounter = countB;
        boolean ok = countA % 2 == 0;
        this.maxRetries = maxRetries;
        if (!ok) {
            countB += 99;
            guardState = countB % 128;
            return;
        }
        throw null;
    }

    /**
     * The addends 35 and 71 sum to 106, so the check uses guardCounter's parity. The call throws
     * after storing when guardCounter is even.
     */
    public final void setReady(boolean ready) {
        int countA = guardCounter + 35;
        int countB = guardState = countA % 128;
        this.ready = ready;
        countB += 71;
        guardCounter = countB % 128;
        boolean ok = countB % 2 == 0;
        if (ok) {
            throw null;
        }
    }

    /**
     * Returns only when guardCounter is odd, because guardCounter+63 is then even.
     */
    public final boolean isFlagged() {
        int countA = guardCounter + 63;
        guardState = countA % 128;
        boolean result = countA % 2 == 0;
        if (!result) {
            throw null;
        }
        return this.flagged;
    }

    /**
     * An odd guardState makes guardState+49 even and raises ArithmeticException after the field is
     * stored. Otherwise guardState becomes (guardCounter+125)%128.
     */
    public final void setPollInterval(int pollInterval) {
        int countA = guardState + 49;
        int countB = countA % 128;
        guardCounter = countB;
        boolean ok = countA % 2 == 0;
        this.pollInterval = pollInterval;
        if (ok) {
            int divide = 50 / 0;
        }
        countB += 125;
        guardState = countB % 128;
    }

    /**
     * Returns only when guardState is even, which makes both guardState+49 and guardState+37 odd.
     * In every other case the mode is still stored before NullPointerException is thrown.
     */
    public final void setMode(SessionMode mode) {
        int countA = guardState;
        int countB = countA + 49;
        guardCounter = countB % 128;
        boolean ok = countB % 2 == 0;
        this.mode = mode;
        if (!ok) {
            countA += 37;
            guardCounter = countA % 128;
            if (countA % 2 != 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * This method never throws; it updates guardState from guardCounter+17 and then guardCounter
     * from that value plus 99.
     */
    public final void setLoaded(boolean loaded) {
        int countA = guardCounter + 17;
        int countB = guardState = countA % 128;
        this.loaded = loaded;
        countB += 99;
        guardCounter = countB % 128;
    }

    /**
     * This method never throws; guardCounter ends as (guardState+35)%128.
     */
    public final boolean isLoaded() {
        int countA = guardState;
        int countB = countA + 95;
        guardCounter = countB % 128;
        boolean result = this.loaded;
        countA += 35;
        guardCounter = countA % 128;
        return result;
    }

    /**
     * This method never throws; it sets guardState from guardCounter+31 and then guardCounter from
     * that value plus 45.
     */
    public final int getBufferSize() {
        int countA = guardCounter + 31;
        int countB = guardState = countA % 128;
        int result = this.bufferSize;
        countB += 45;
        guardCounter = countB % 128;
        return result;
    }

    /**
     * An even guardCounter raises ArithmeticException after storing. For an odd guardCounter,
     * countB has the parity of guardCounter+122, which is odd, so the call returns. For example,
     * guardCounter 1 leaves guardState 44 and guardCounter 123.
     */
    public final void setMaxAttempts(int maxAttempts) {
        int countA = guardCounter + 43;
        int countB = countA % 128;
        guardState = countB;
        boolean ok = countA % 2 != 0;
        this.maxAttempts = maxAttempts;
        if (ok) {
            int divide = 46 / 0;
        }
        countB += 79;
        guardCounter = countB % 128;
        if (countB % 2 == 0) {
            throw null;
        }
    }

    /**
     * guardState ends as (guardCounter+107)%128. The call throws after storing when guardCounter
     * is even.
     */
    public final void setVisible(boolean visible) {
        int countA = guardCounter;
        int countB = countA + 19;
        guardState = countB % 128;
        this.visible = visible;
        countA += 107;
        guardState = countA % 128;
        boolean ok = countA % 2 == 0;
        if (!ok) {
            throw null;
        }
    }

    /**
     * Returns only when guardCounter is odd. In that case guardCounter+71 and guardCounter+17 are
     * both even, so neither exception is raised.
     */
    public final int getQuality() {
        int countA = guardCounter;
        int countB = countA + 71;
        guardState = countB % 128;
        boolean ok = countB % 2 == 0;
        if (ok) {
            int result = this.quality;
            countA += 17;
            guardState = countA % 128;
            if (countA % 2 != 0) {
                int divide = 99 / 0;
            }
            return result;
        }
        throw null;
    }

    /**
     * Returns only when guardState is even, because guardState+9 is then odd; guardState then
     * becomes (guardCounter+55)%128.
     */
    public final void setTimeout(int timeoutSeconds) {
        int countA = guardState + 9;
        int countB = countA % 128;
        guardCounter = countB;
        boolean ok = countA % 2 == 0;
        this.timeoutSeconds = timeoutSeconds;
        if (!ok) {
            countB += 55;
            guardState = countB % 128;
            return;
        }
        throw null;
    }

    /**
     * This method never throws; it sets guardState from guardCounter+75 and then guardCounter from
     * that value plus 83.
     */
    public final boolean isVisible() {
        int countA = guardCounter + 75;
        int countB = guardState = countA % 128;
        boolean result = this.visible;
        countB += 83;
        guardCounter = countB % 128;
        return result;
    }

    /**
     * An odd guardState makes guardState+121 even and raises ArithmeticException before guardState
     * is updated.
     */
    public final int getPollInterval() {
        int countA = guardState + 121;
        int countB = countA % 128;
        guardCounter = countB;
        boolean ok = countA % 2 != 0;
        int result = this.pollInterval;
        if (!ok) {
            int divide = 9 / 0;
        }
        countB += 75;
        guardState = countB % 128;
        return result;
    }

    /**
     * Throws NullPointerException after storing when guardState is odd, because guardState+51 is
     * then even.
     */
    public final void setOffset(int offset) {
        int countA = guardState + 51;
        guardCounter = countA % 128;
        boolean ok = countA % 2 != 0;
        this.offset = offset;
        if (!ok) {
            throw null;
        }
    }

    /**
     * The addends 67 and 63 sum to 130, so the check follows guardState's parity. An odd
     * guardState raises ArithmeticException after guardState is rewritten.
     */
    public final int getOffset() {
        int countA = guardState + 67;
        int countB = guardCounter = countA % 128;
        int result = this.offset;
        countB += 63;
        guardState = countB % 128;
        boolean ok = countB % 2 == 0;
        if (!ok) {
            int divide = 12 / 0;
        }
        return result;
    }

    // Decodes the input pairwise; the first decoded char holds the length of the result.
    private static String decodeString(String input) {
        int countA = guardCounter;
        int countB = countA + 13;
        guardState = countB % 128;
        // The input is read two chars at a time, so it must have an even length; with an odd
        // length, chars[i+1] is out of bounds on the last pair.
        char[] chars = input.toCharArray();
        char[] out = new char[chars.length];
        char[] tmp = new char[2];
        int i = 0;
        while (true) {
            if (i < chars.length) {
                countA = guardCounter + 123;
                guardState = countA % 128;
                tmp[0] = chars[i];
                countA = i + 1;
                tmp[1] = chars[countA];
                // transformPair works on tmp in place. The two chars it leaves there are copied
                // back to the same positions in out.
                CipherUtil.transformPair(tmp, decodeKeyB, decodeKeyA, decodeKeyD, decodeKeyC);
                out[i] = tmp[0];
                out[countA] = tmp[1];
                i += 2;
            } else {
                // len must not exceed out.length-1, or the String constructor throws
                // IndexOutOfBoundsException.
                char len = out[0];
                return new String(out, 1, len);
            }
        }
    }
}
