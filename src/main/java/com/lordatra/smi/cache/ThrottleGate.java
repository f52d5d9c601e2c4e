/*
 * Static gate that queues AppListStorage entries: schedule checks its two strings, works out the
 * delay until scheduledTime as a count of intervalMs units, and appends a new entry to the pending
 * list, which is created on first use and emptied by clearPending. The static initializer runs
 * init first, setting the table, offset and switches that decrypt reads, then sets intervalMs to 2
 * and defaultDelayMs to one minute. The ints sequence and counter are rewritten modulo 128 by
 * several methods, and their parity picks branches.
 */
package com.lordatra.smi.cache;

import android.text.format.DateUtils;

import com.lordatra.freezone.storage.AppListStorage;

import java.util.ArrayList;

public final class ThrottleGate {
    private static boolean flagA;
    private static long intervalMs;
    private static long defaultDelayMs;
    private static boolean disabled;
    private static int sequence = 1;
    private static char[] table;
    private static int offset;
    private static int counter;
    /**
     * Stays null until the first accepted schedule call.
     */
    private static ArrayList<AppListStorage> pending;


    public static void clearPending() {
        int step = counter + 111;
        sequence = step % 128;
        // Needed because pending is null until schedule first creates it.
        if (ThrottleGate.pending != null) {
            ThrottleGate.pending.clear();
        }
        step = sequence + 113;
        counter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    static {
        // Must come first, since decrypt reads table and offset, which init sets.
        init();
        decrypt(127, null, null, "").intern();
        // intervalMs is the divisor for both interval counts in schedule, so it must not be zero.
        ThrottleGate.intervalMs = 2L;
        defaultDelayMs = DateUtils.MINUTE_IN_MILLIS;
        ThrottleGate.pending = null;
        int step = sequence + 81;
        counter = step % 128;
    }

    public static void schedule(long scheduledTime, String left, String right) {
        // The arguments are swapped on the way in: right is checked as the payload, left as the
        // url.
        if (!isValid(right, left)) {
            return;
        }
        long timestamp1 = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        // A time at or before now is pushed one minute later; scheduledTime = now - 10,000 becomes
        // now + 50,000, a diff of 50,000 and 25,000 intervals.
        if (scheduledTime <= now) {
            int step = sequence + 9;
            counter = step % 128;
            scheduledTime += defaultDelayMs;
        }
        long millisDiff = scheduledTime - now;

        long intervals = millisDiff / ThrottleGate.intervalMs;

        // Reached when scheduledTime was more than a minute in the past; the count then falls back
        // to 60,000 / 2 = 30,000.
        if (intervals <= 0) {
            int step = sequence + 93;
            counter = step % 128;
            intervals = defaultDelayMs / ThrottleGate.intervalMs;
        }

        decrypt(127, null, null, "").intern();
        decrypt(127, null, null, "").intern();
        decrypt(127, null, null, "").intern();
        decrypt(127, null, null, "").intern();
        if (intervals + timestamp1 == 0) {
            decrypt(127, null, null, "").intern();
            return;
        }
        AppListStorage delayedCall = new AppListStorage((byte) 0);
        decrypt(127, null, null, "").intern();
        if (ThrottleGate.pending == null) {
            // Created lazily, so pending exists only once an entry is added.
            ThrottleGate.pending = new ArrayList<>();
        }
        pending.add(delayedCall);
    }

    /**
     * Returns true for a non-empty payload, or else for a url that is non-empty and equals a
     * decoded reference string; a null argument skips its own check.
     */
    private static boolean isValid(String payloadStr, String urlStr) {
        if (payloadStr != null) {
            int step = counter + 19;
            sequence = step % 128;
            if (step % 2 == 0) {
                payloadStr.isEmpty();
                throw null;
            }
            if (!payloadStr.isEmpty()) {
                return true;
            }
        }
        if (urlStr != null) {
            int step = sequence + 35;
            counter = step % 128;
            if (step % 2 != 0) {
                urlStr.isEmpty();
                throw null;
            }
            if (!urlStr.isEmpty() && urlStr.equals(decrypt(127, null, null, "").intern())) {
                return true;
            }
        }
        decrypt(127, null, null, "").intern();
        decrypt(127, null, null, "").intern();
        return false;
    }

    public static void init() {
        // With disabled true, decrypt takes the byte path further down instead of the flagA or
        // codes paths.
        disabled = true;
        ThrottleGate.table = new char[]{};
        ThrottleGate.offset = 40;
        flagA = true;
    }

    // Decodes an obfuscated string by mapping each code, in reverse order, through the table.
    private static String decrypt(int key, String chars, int[] codes, String message) {
        try {
            Object source = chars;
            int step = counter + 103;
            sequence = step % 128;
            int i = 0;
            byte[] message2Bytes = (byte[]) (message != null ? message.getBytes("") : message);
            if (chars != null) {
                step = sequence + 11;
                counter = step % 128;
                source = chars.toCharArray();
            }
            char[] charArray = (char[]) source;
            char[] cArr = table;
            int charOffset = offset;
            if (!ThrottleGate.disabled) {
                if (flagA) {
                    step = counter + 19;
                    sequence = step % 128;
                    int length = charArray.length;
                    char[] cArr2 = new char[length];
                    for (; i < length; i++) {
                        // Output position i reads the input char at length - 1 - i; with length 3,
                        // position 0 reads index 2. That char minus key indexes table, and offset
                        // is then subtracted.
                        cArr2[i] = (char) (cArr[charArray[length - 1 - i] - key] - charOffset);
                    }
                    return new String(cArr2);
                }
                int length = codes.length;
                char[] cArr5 = new char[length];
                for (; i < length; i++) {
                    cArr5[i] = (char) (cArr[codes[length - 1 - i] - key] - charOffset);
                }
                return new String(cArr5);
            }
            step = counter + 103;
            sequence = step % 128;
            int length = message2Bytes.length;
            char[] cArr3 = new char[length];
            // On an even step the loop starts at 1, so position 0 stays '\0'.
            if (step % 2 == 0) {
                i = 1;
            }
            for (; i < length; i++) {
                // Unlike the char and codes paths, this path adds key to the byte instead of
                // subtracting it.
                cArr3[i] = (char) (cArr[message2Bytes[length - 1 - i] + key] - charOffset);
            }
            return new String(cArr3);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Relies on generic erasure to rethrow any Throwable unchanged, so checked exceptions from
     * getBytes leave decrypt without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
