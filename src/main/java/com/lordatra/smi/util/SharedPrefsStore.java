/*
 * Persists key-value pairs in one private SharedPreferences file, opened lazily through the
 * SmiManager singleton's context and cached for the life of the class. Each writer gets the shared
 * instance from getPrefs, queues one or more puts or removes on a single Editor and commits
 * synchronously. Each reader returns the caller's default, or null for string sets, when the store
 * is unavailable or the typed read throws. Two static counters, flowCounter and flowMirror, are
 * stepped modulo 128 by most methods, and their parity picks between branches, so a call's path
 * can depend on earlier calls. Strings used by the class are built by decryptString from a static
 * character table that the class initializer sets up before any lookup.
 */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.lordatra.smi.SmiManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class Provides utility methods that use Shared Preferences for persisting key-value pairs using primitive types or Set<String>
 */
public final class SharedPrefsStore {

    // XOR key applied by decryptString
    private static long charKey;
    // Branch selection state, stepped by every method of this class
    private static int flowCounter = 1;
    // Encoded characters read by decryptString
    private static char[] encodedChars;
    /**
     * Cached store instance, null until getPrefs first runs with a non-null context; the static
     * initializer also sets it to null.
     */
    private static SharedPreferences prefs = null;
    /**
     * Companion to flowCounter: methods alternately read one counter and write the other, and
     * since both start non-negative and every write is taken modulo 128, both stay within 0..127.
     */
    private static int flowMirror;

    /**
     * Returns null whenever SmiManager has no context; otherwise opens the file once and returns
     * the cached instance afterwards, even if the context later changes. As a trace on a freshly
     * loaded class with a null context, flowCounter is 1, so next is 2, flowMirror becomes 2, and
     * the even branch returns null.
     */
    public static synchronized SharedPreferences getPrefs() {
        Context context = SmiManager.getInstance().getContext();
        if (context == null) {
            int next = flowCounter + 1;
            flowMirror = next % 128;
            if (next % 2 == 0) {
                return null;
            }
            int quotient = 54 / 0;
            return null;
        }
        if (prefs == null) {
            // The file name is built from the first 28 table characters; MODE_PRIVATE keeps the
            // file readable only by the owning app.
            prefs = context.getSharedPreferences(decryptString(0, '\u9b5d', 28).intern(), Context.MODE_PRIVATE);
            int next = flowCounter + 73;
            flowMirror = next % 128;
            int parity = next % 2;
        }

        return prefs;
    }

    /**
     * Parity of flowMirror + 99 selects the path. For example, with flowMirror at 122, next is
     * 221, flowCounter becomes 93, and the odd value takes the write branch.
     */
    public static synchronized void putBoolean(String key, boolean value) {
        int next = flowMirror + 99;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            SharedPreferences sharedPreferences = getPrefs();
            if (sharedPreferences == null) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(47, '\0', 57).intern();
                int step = flowCounter + 1;
                flowMirror = step % 128;
                if (step % 2 == 0) {
                    return;
                }
                throw null;
            }

            // commit writes to disk before returning, so the value is persisted when putBoolean
            // returns.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
            return;
        }
        getPrefs();
        throw null;
    }

    /**
     * The counter step here has no effect on the write; a missing store makes the method return
     * without writing anything.
     */
    public static synchronized void putInt(String key, int value) {
        int next = flowMirror + 103;
        flowCounter = next % 128;
        int parity = next % 2;
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences == null) {
            decryptString(28, '\u0262', 19).intern();
            decryptString(47, '\0', 57).intern();
            int step = flowCounter + 13;
            flowMirror = step % 128;
            int stepParity = step % 2;
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * When the store is missing, the parity of flowCounter + 3 only decides which table slices are
     * read; neither branch writes the value.
     */
    public static synchronized void putLong(String key, long value) {
        int next = flowMirror + 17;
        flowCounter = next % 128;
        int parity = next % 2;
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences == null) {
            int step = flowCounter + 3;
            flowMirror = step % 128;
            String message;
            if (step % 2 == 0) {
                decryptString(28, '\u0262', 19).intern();
                message = decryptString(47, '\0', 57);
            } else {
                decryptString(24, '\u0262', 87).intern();
                message = decryptString(27, '\0', 15);
            }
            message.intern();
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Put a single string value associated with a key
     *
     * @param key
     * @param value
     */
    public static synchronized void putString(String key, String value) {
        // Unlike the other single-value writers, putString steps the counters after the commit
        // rather than before it.
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences == null) {
            int next = flowCounter + 7;
            flowMirror = next % 128;
            int parity = next % 2;
            decryptString(28, '\u0262', 19).intern();
            decryptString(47, '\0', 57).intern();
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        int next = flowMirror + 37;
        flowCounter = next % 128;
        int parity = next % 2;
    }

    /**
     * An empty map returns at once without touching the store or the counters. Otherwise every
     * entry is queued on one Editor and written by a single commit, so the whole batch is
     * persisted together.
     */
    public static synchronized void putAllStrings(Map<String, String> values) {
        if (!values.isEmpty()) {
            int next = flowCounter + 83;
            flowMirror = next % 128;
            SharedPreferences sharedPreferences;
            if (next % 2 == 0) {
                sharedPreferences = getPrefs();
            } else {
                sharedPreferences = getPrefs();
                int quotient = 94 / 0;
            }
            if (sharedPreferences == null) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(47, '\0', 57).intern();
                int step = flowCounter + 35;
                flowMirror = step % 128;
                int stepParity = step % 2;
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Iterator<String> iterator = values.keySet().iterator();

            // Each iteration recomputes flowMirror + 3 and uses its parity to choose the branch
            // for that entry.
            while (iterator.hasNext()) {
                int step = flowMirror + 3;
                flowCounter = step % 128;
                if (step % 2 == 0) {
                    String key = iterator.next();
                    editor.putString(key, values.get(key));
                    int quotient = 90 / 0;
                    continue;
                }
                String key = iterator.next();
                editor.putString(key, values.get(key));
            }
            editor.commit();
        }
    }

    /**
     * Every entry goes into one Editor; a null Integer value throws NullPointerException at
     * intValue before commit, so none of the batch is written.
     */
    public static synchronized void putAllInts(Map<String, Integer> values) {
        if (!values.isEmpty()) {
            int next = flowMirror + 87;
            flowCounter = next % 128;
            int parity = next % 2;
            SharedPreferences sharedPreferences = getPrefs();
            if (sharedPreferences == null) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(47, '\0', 57).intern();
                return;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            Iterator<String> iterator = values.keySet().iterator();

            // On the odd branch the counter is stepped a second time after the put, so the parity
            // seen by the next iteration changes from entry to entry.
            while (iterator.hasNext()) {
                int step = flowMirror + 93;
                flowCounter = step % 128;
                if (step % 2 != 0) {
                    String key = iterator.next();
                    editor.putInt(key, values.get(key).intValue());
                    int after = flowMirror + 77;
                    flowCounter = after % 128;
                    int afterParity = after % 2;
                    continue;
                }
                String key = iterator.next();
                editor.putInt(key, values.get(key).intValue());
                throw null;
            }
            editor.commit();
        }
    }

    /**
     * Unlike the other batch writers, putAllLongs steps the counters even when the map is empty,
     * and it steps them again at the end of every call.
     */
    public static synchronized void putAllLongs(Map<String, Long> values) {
        int next = flowMirror + 125;
        flowCounter = next % 128;
        int parity = next % 2;
        if (!values.isEmpty()) {
            int step = flowMirror + 81;
            flowCounter = step % 128;
            int stepParity = step % 2;
            SharedPreferences sharedPreferences = getPrefs();
            // With no store, the parity of flowMirror + 47 only picks which table slices are read;
            // both branches return before any write.
            if (sharedPreferences == null) {
                int failStep = flowMirror + 47;
                flowCounter = failStep % 128;
                if (failStep % 2 == 0) {
                    decryptString(107, '\u0262', 55).intern();
                    decryptString(100, '\0', 17).intern();
                    return;
                }
                decryptString(28, '\u0262', 19).intern();
                decryptString(47, '\0', 57).intern();
                return;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            Iterator<String> iterator = values.keySet().iterator();

            // Each key is written with a single putLong, and the one commit after the loop
            // persists all of them together; a null Long value fails at longValue before that
            // commit runs.
            while (iterator.hasNext()) {
                int loopStep = flowMirror + 87;
                flowCounter = loopStep % 128;
                int loopParity = loopStep % 2;

                String key = iterator.next();
                editor.putLong(key, values.get(key).longValue());
            }
            editor.commit();
        }
        int last = flowCounter + 111;
        flowMirror = last % 128;
        if (last % 2 == 0) {
            return;
        }
        int quotient = 39 / 0;
    }

    // Joins prefix and key with an encoded separator when a prefix is given
    public static synchronized String withPrefix(String key, String prefix) {
        int next = flowMirror + 39;
        flowCounter = next % 128;
        int parity = next % 2;
        if (prefix != null && !prefix.isEmpty()) {
            key = new StringBuilder().append(prefix).append(decryptString(148, '\u5b03', 1).intern()).append(key).toString();
            int step = flowCounter + 91;
            flowMirror = step % 128;
        }
        decryptString(28, '\u0262', 19).intern();
        decryptString(149, '\u4646', 6).intern();

        return key;
    }

    /**
     * The parity of flowMirror + 111 is checked before the store is opened; on the odd path the
     * entries are queued on one Editor and persisted together by a single commit.
     */
    public static synchronized void putAllBooleans(Map<String, Boolean> values) {
        if (!values.isEmpty()) {
            int next = flowMirror + 111;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                getPrefs();
                throw null;
            }
            SharedPreferences sharedPreferences = getPrefs();
            if (sharedPreferences == null) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(47, '\0', 57).intern();
                return;
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Iterator<String> iterator = values.keySet().iterator();

            // The branch for each entry depends on flowCounter + 55, which updates flowMirror on
            // every pass.
            while (iterator.hasNext()) {
                int step = flowCounter + 55;
                flowMirror = step % 128;
                if (step % 2 != 0) {
                    String key = iterator.next();
                    editor.putBoolean(key, values.get(key).booleanValue());
                    int quotient = 45 / 0;
                    continue;
                }
                String key = iterator.next();
                editor.putBoolean(key, values.get(key).booleanValue());
            }
            editor.commit();
        }
    }

    /**
     * The parameter is a raw Set, so the compiler does not check that its elements are Strings
     * before it is handed to the editor.
     */
    public static void putStringSet(String key, Set values) {
        SharedPreferences sharedPreferences = getPrefs();

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(key, values);
            editor.commit();

            decryptString(28, '\u0262', 19).intern();
            decryptString(104, '\u1d12', 8).intern();
            // On the success path, the parity of flowMirror + 45 is checked after the commit, so
            // the set is already written whichever branch runs.
            int next = flowMirror + 45;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                return;
            }
            throw null;
        }
        decryptString(28, '\u0262', 19).intern();
        decryptString(47, '\0', 57).intern();
        int next = flowCounter + 29;
        flowMirror = next % 128;
        int parity = next % 2;
    }

    /**
     * A stored value of a different type makes getInt throw ClassCastException; the catch then
     * returns the caller's default instead of failing.
     */
    public static int getInt(String key, int defaultValue) {
        int next = flowMirror + 83;
        flowCounter = next % 128;
        int parity = next % 2;
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            try {
                // defaultValue is reused for the result, so an absent key returns the caller's
                // default unchanged.
                defaultValue = sharedPreferences.getInt(key, defaultValue);
            } catch (Exception e) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(112, '\u511c', 12).intern();
                decryptString(124, '\u5dc7', 1).intern();
                return defaultValue;
            }
            int step = flowCounter + 107;
            flowMirror = step % 128;
            int stepParity = step % 2;
        }

        return defaultValue;
    }

    /**
     * Follows getInt: a missing store or a failed read returns the default, and a successful read
     * replaces it.
     */
    public static long getLong(String key, long defaultValue) {
        int next = flowMirror + 71;
        flowCounter = next % 128;
        int parity = next % 2;
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            int step = flowMirror + 99;
            flowCounter = step % 128;
            int stepParity = step % 2;
            try {
                defaultValue = sharedPreferences.getLong(key, defaultValue);
            } catch (Exception e) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(112, '\u511c', 12).intern();
                decryptString(124, '\u5dc7', 1).intern();
                return defaultValue;
            }
            int after = flowCounter + 35;
            flowMirror = after % 128;
            int afterParity = after % 2;
        }

        return defaultValue;
    }

    /**
     * report is set when the read throws or when the parity of flowCounter + 85 is odd; either way
     * the method returns the stored value or the default.
     */
    public static String getString(String key, String defaultValue) {
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            int next = flowCounter + 85;
            flowMirror = next % 128;
            boolean even = next % 2 == 0;
            boolean report;
            try {
                defaultValue = sharedPreferences.getString(key, defaultValue);
                report = !even;
            } catch (Exception e) {
                report = true;
            }
            if (report) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(112, '\u511c', 12).intern();
                decryptString(124, '\u5dc7', 1).intern();
            }
        }

        int last = flowCounter + 61;
        flowMirror = last % 128;
        int parity = last % 2;

        return defaultValue;
    }

    /**
     * Get a Set of strings that has been stored with <code>putStringSet()</code>
     *
     * @param key
     * @return Set of String, or null if none is stored
     */
    public static Set<String> getStringSet(String key) {
        int next = flowCounter + 5;
        flowMirror = next % 128;
        int parity = next % 2;
        SharedPreferences sharedPreferences = getPrefs();
        Set<String> set = null;
        if (sharedPreferences != null) {
            int step = flowMirror + 59;
            flowCounter = step % 128;
            try {
                // Both parity branches read the same stored set; the odd one returns it at once,
                // and the even one returns it after the table reads below.
                if (step % 2 != 0) {
                    return sharedPreferences.getStringSet(key, null);
                }
                set = sharedPreferences.getStringSet(key, null);
            } catch (Exception e) {
            }

            decryptString(28, '\u0262', 19).intern();
            decryptString(112, '\u511c', 12).intern();
            decryptString(124, '\u5dc7', 1).intern();
        }
        return set;
    }

    /**
     * Like getString: the returned value is the stored boolean or the caller's default, whatever
     * report is.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getPrefs();
        if (sharedPreferences != null) {
            int next = flowCounter + 55;
            flowMirror = next % 128;
            boolean even = next % 2 == 0;
            boolean report;
            try {
                defaultValue = sharedPreferences.getBoolean(key, defaultValue);
                report = !even;
            } catch (Exception e) {
                report = true;
            }
            if (report) {
                decryptString(28, '\u0262', 19).intern();
                decryptString(112, '\u511c', 12).intern();
                decryptString(124, '\u5dc7', 1).intern();
            }
        }
        int last = flowMirror + 85;
        flowCounter = last % 128;
        if (last % 2 != 0) {
            return defaultValue;
        }
        int quotient = 15 / 0;
        return defaultValue;
    }

    /**
     * When the store is missing, the answer comes from the parity of flowMirror + 97 and not from
     * the data: even yields true and odd yields false. For example, with flowMirror at 0, next is
     * 97, which is odd, so the method returns false.
     */
    public static boolean contains(String key) {
        int next = flowMirror + 97;
        flowCounter = next % 128;
        SharedPreferences sharedPreferences;
        if (next % 2 == 0) {
            sharedPreferences = getPrefs();
            if (sharedPreferences == null) {
                return true;
            }
        } else {
            sharedPreferences = getPrefs();
            if (sharedPreferences == null) {
                return false;
            }
        }
        boolean found = sharedPreferences.contains(key);
        int step = flowMirror + 43;
        flowCounter = step % 128;
        int parity = step % 2;
        return found;
    }

    /**
     * Parity of flowMirror + 77 selects the path; on the odd path the key is checked first, so
     * removing an absent key makes no commit.
     */
    public static synchronized void remove(String key) {
        int next = flowMirror + 77;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            SharedPreferences sharedPreferences = getPrefs();
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (sharedPreferences.contains(key)) {
                    int step = flowCounter + 117;
                    flowMirror = step % 128;
                    int stepParity = step % 2;
                    editor.remove(key);
                    editor.commit();
                    int after = flowMirror + 77;
                    flowCounter = after % 128;
                    int afterParity = after % 2;
                }
            }
            return;
        }
        getPrefs();
        throw null;
    }

    /**
     * An empty list returns before the store is opened. Otherwise each key that is present is
     * queued for removal, and a single commit runs after the loop even when none of the keys were
     * found.
     */
    public static synchronized void removeAll(List<String> keys) {
        int next = flowMirror + 55;
        flowCounter = next % 128;
        int parity = next % 2;
        if (!keys.isEmpty()) {
            SharedPreferences sharedPreferences = getPrefs();
            if (sharedPreferences != null) {
                int step = flowCounter + 59;
                flowMirror = step % 128;
                int stepParity = step % 2;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Iterator<String> iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // The presence check reads the stored data, not the Editor, so duplicate keys
                    // in the list are queued twice, which has no extra effect.
                    if (sharedPreferences.contains(key)) {
                        editor.remove(key);
                        decryptString(28, '\u0262', 19).intern();
                        decryptString(125, '\0', 11).intern();
                        decryptString(136, '\0', 12).intern();
                    }
                }
                editor.commit();
            }
        }
    }

    // Decodes length characters of the table starting at startOffset
    private static String decryptString(int startOffset, char secretKey, int length) {
        int next = flowCounter + 45;
        flowMirror = next % 128;
        int parity = next % 2;
        char[] chars = new char[length];
        for (int offset = 0; offset < length; offset++) {
            int step = flowCounter + 39;
            flowMirror = step % 128;
            int stepParity = step % 2;
            chars[offset] = (char) (encodedChars[startOffset + offset] ^ offset * charKey ^ secretKey);
        }
        return new String(chars);
    }

    /**
     * Sets the key used by decryptString and allocates a fresh 162-character table; calling it
     * again replaces any table already built.
     */
    public static void initCharTable() {
        charKey = 7746726456458230109L;
        encodedChars = new char[162];
    }

    static {
        // Runs once when the class loads, after the field initializers, so flowCounter is already
        // 1 and next is 122, which becomes the starting flowMirror.
        initCharTable();
        prefs = null;
        int next = flowCounter + 121;
        flowMirror = next % 128;
        int parity = next % 2;
    }
}
