/*
 * Keeps two int counters mirrored in SharedPrefsStore, each stored under a key that decodeString
 * builds. The constructor loads both stored values when a SmiManager context exists. increment
 * asks ConnectivityHelper which counter to bump and writes that counter back. reset deletes both
 * keys and then zeroes the fields. The same decodeString arguments must be used for a key wherever
 * it is read, written or removed.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.util.SharedPrefsStore;
import com.cipher.util.CharCipherUtil;

import java.util.ArrayList;

/**
 * Keeps two connection counters persisted in the shared preferences.
 */
public final class UsageCounter {
	private volatile int sessionCount;

    private volatile int dailyCount;

    {
        // The initializer runs before the constructor body, so the zero test in the constructor
        // always passes for a new object and only the context check decides whether stored values
        // are loaded.
        sessionCount = 0;
        dailyCount = 0;
    }

    public UsageCounter() {

		// Without a context both counters stay at zero and nothing is read.
		if (0 == sessionCount && 0 == dailyCount
				&& SmiManager.getInstance().getContext() != null) {
	    	// The key from (17, 33) belongs to sessionCount; increment writes it and reset removes
	    	// it with the same arguments.
	    	if (SharedPrefsStore.contains(decodeString(17, (byte) 33, "").intern())) {
	    		sessionCount = SharedPrefsStore.getInt(
	    				decodeString(17, (byte) 33, "").intern(), 0);
	    	}
            // The key from (19, 105) belongs to dailyCount and must match the one used in
            // increment and reset.
            if (SharedPrefsStore.contains(decodeString(19, (byte) 105, "").intern())) {
	    		dailyCount = SharedPrefsStore.getInt(
	    				decodeString(19, (byte) 105, "").intern(), 0);
	    	}
		} else {
			// These results are discarded, so this branch changes no state.
			decodeString(16, (byte) 81, "").intern();
            decodeString(52, (byte) 23, "").intern();
            decodeString(22, (byte) 19, "").intern();
		}
	}

    /**
     * Reset the counters
     */
    public final void reset() {
        // Both keys are removed in one call before the fields are zeroed, so a later constructor
        // finds no stored values.
        ArrayList<String> tmpLst = new ArrayList<String>();
        tmpLst.add(decodeString(17, (byte) 33, "").intern());
        tmpLst.add(decodeString(19, (byte) 105, "").intern());
        SharedPrefsStore.removeAll(tmpLst);
        sessionCount = 0;
        dailyCount = 0;
    }

    public final int getDailyCount() {
        return dailyCount;
    }

    public final int getSessionCount() {
        return sessionCount;
    }

    /**
     * Increment one of the counters, chosen by the connectivity check, and persist it.
     */
    public final void increment() {
        boolean vpnDisconnected;
        try {
            vpnDisconnected = ConnectivityHelper.isVpnDisconnected();
        } catch (Exception e) {
            decodeString(16, (byte) 81, "").intern();
            decodeString(12, (byte) 78, "").intern();
            // A check that throws is treated as not disconnected, so dailyCount is the counter
            // that grows.
            vpnDisconnected = false;
        }

        if (!vpnDisconnected) {

            dailyCount++;

            // The new value is written right after the increment, so the stored count matches the
            // field.
            SharedPrefsStore.putInt(decodeString(19, (byte) 105, "").intern(), dailyCount);

            decodeString(16, (byte) 81, "").intern();
            decodeString(21, (byte) 90, "").intern();
            return;
        }
        // Reached only when isVpnDisconnected returned true.
        sessionCount++;

        SharedPrefsStore.putInt(decodeString(17, (byte) 33, "").intern(), sessionCount);

        decodeString(16, (byte) 81, "").intern();
        decodeString(19, (byte) 34, "").intern();
    }

    private static char[] table = {};
    private static char xorKey = '\7';

    /**
     * Decodes a string pair by pair through the character table.
     */
    private static String decodeString(int length, byte shift, String data) {
        // A null data gives a null array, and any later indexing then throws.
        char[] encrypted = ((data != null) ? data.toCharArray() : (char[]) null);
        char[] table = UsageCounter.table;
        char keyChar = UsageCounter.xorKey;
        char[] result = new char[length];
        int len = 0;

          // an odd trailing character is only shifted
          if (length % 2 != 0) {
              // For length 17 the last index, 16, is only shifted by the byte, and the loop below
              // handles indexes 0 to 15 in pairs.
              length--;
              result[length] = (char) (encrypted[length] - shift);
          }

          while (len < length) {

              char _c1 = encrypted[len];
              char _c2 = encrypted[len + 1];

              // A pair of two different characters is looked up through CharCipherUtil rows and
              // columns, while an equal pair skips the table.
              if (_c1 != _c2) {
                  int c1 = CharCipherUtil.getRow(_c1, keyChar);
                  int p1 = CharCipherUtil.getColumn(_c1, keyChar);
                  int c2 = CharCipherUtil.getRow(_c2, keyChar);
                  int p2 = CharCipherUtil.getColumn(_c2, keyChar);

                  if (p1 == p2) {
                      // same column: shift the rows
                      c1 = CharCipherUtil.shift(c1, keyChar);
                      c2 = CharCipherUtil.shift(c2, keyChar);

                      int i1 = CharCipherUtil.cellIndex(c1, p1, keyChar);
                      int i2 = CharCipherUtil.cellIndex(c2, p2, keyChar);

                      result[len] = table[i1];
                      result[len + 1] = table[i2];
                  } else if (c1 == c2) {
                      // same row: shift the columns
                      p1 = CharCipherUtil.shift(p1, keyChar);
                      p2 = CharCipherUtil.shift(p2, keyChar);

                      int i1 = CharCipherUtil.cellIndex(c1, p1, keyChar);
                      int i2 = CharCipherUtil.cellIndex(c2, p2, keyChar);

                      result[len] = table[i1];
                      result[len + 1] = table[i2];
                  } else {
                      // different row and column: swap the columns
                      int i1 = CharCipherUtil.cellIndex(c1, p2, keyChar);
                      int i2 = CharCipherUtil.cellIndex(c2, p1, keyChar);

                      result[len] = table[i1];
                      result[len + 1] = table[i2];
                  }

              } else {
                  // equal characters are only shifted
                  result[len] = (char) (_c1 - shift);
                  result[len + 1] = (char) (_c2 - shift);

              }

              // Advancing by two keeps len even, so len + 1 never passes the reduced even length.
              len += 2;
          }

        return new String(result);
    }

}
