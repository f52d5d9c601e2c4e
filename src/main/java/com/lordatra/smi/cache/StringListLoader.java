/*
 * Runnable that replaces the contents of ConnectivityHelper's primary list with the strings of a
 * JSONArray. It clears the list if it holds anything, then appends each element read with
 * getString in array order. An element whose getString throws JSONException is skipped and the
 * loop moves on to the next index.
 */
package com.lordatra.smi.cache;

import org.json.JSONArray;
import org.json.JSONException;

public final class StringListLoader implements Runnable {
    private static int mixCounter = 1;
    private static int mixState;
    private JSONArray array;

    // Decodes an obfuscated string; its first char is the key for the rest.
    private static String decrypt(String message) {
        Object source = message;
        if (message != null) {
            int step = mixCounter + 9;
            mixState = step % 128;
            if (step % 2 != 0) {
                message.toCharArray();
                throw null;
            }
            source = message.toCharArray();
        }
        char[] charArray = (char[]) source;
        char c1 = charArray[0];
        // The output is one char shorter than the input because the key char is not copied.
        char[] cArr = new char[(charArray.length - 1)];
        int i = 1;
        while (i < charArray.length) {
            int step = mixState + 77;
            mixCounter = step % 128;
            // Each char is XORed with its index times the key char and with a fixed long, then
            // cast to char, which keeps only the low 16 bits.
            cArr[i - 1] = (char) ((((int) charArray[i]) ^ (i * c1)) ^ -8338738713827937324L);
            i++;
            step = mixCounter + 65;
            mixState = step % 128;
        }
        return new String(cArr);
    }

    public StringListLoader(JSONArray arrayJSON) {
        this.array = arrayJSON;
    }

    @Override
    public final void run() {
        int step = mixCounter + 85;
        mixState = step % 128;
        // Clearing first makes each run a full replace rather than an append.
        if (!ConnectivityHelper.getPrimaryList().isEmpty()) {
            ConnectivityHelper.getPrimaryList().clear();
            step = mixState + 33;
            mixCounter = step % 128;
        }
        int i = 0;
        while (i < this.array.length()) {
            try {
                ConnectivityHelper.getPrimaryList().add(this.array.getString(i));
            } catch (JSONException e) {
                // tag and message are computed but not used
                String tag = ConnectivityHelper.errorTag;
                decrypt("").intern();
            }
            i++;
        }
    }
}
