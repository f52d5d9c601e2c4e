package com.lordatra.smi.cache;

import com.codec.cipher.CharCipherUtil;

import org.json.JSONArray;
import org.json.JSONException;

public final class SecondaryListLoader implements Runnable {
    private static char[] keyTable = {};

    private JSONArray array;
    private static int stepCounter = 1;
    private static int index;
    private static char keyChar = '\u0005';


    // Decodes an obfuscated string pairwise through the key table.
    private static String decrypt(byte b, int i7, String message) {
        Object source = message;
        if (message != null) {
            int step = stepCounter + 107;
            index = step % 128;
            if (step % 2 != 0) {
                message.toCharArray();
                throw null;
            }
            source = message.toCharArray();
        }
        char[] charArray = (char[]) source;
        char[] cArr = keyTable;
        char c = keyChar;
        char[] cArr2 = new char[i7];
        int i = 0;
        if (i7 % 2 == 1) {
            i7 -= 1;
            cArr2[i7] = (char) (charArray[i7] - b);
        }
        if (i7 > 1) {
            while (i < i7) {
                char c2 = charArray[i];
                int i2 = i + 1;
                char c3 = charArray[i2];
                if (c2 == c3) {
                    cArr2[i] = (char) (c2 - b);
                    cArr2[i2] = (char) (c3 - b);
                } else {
                    int rowOf = CharCipherUtil.rowOf(c2, c);
                    int colOf = CharCipherUtil.colOf(c2, c);
                    int i4 = CharCipherUtil.rowOf(c3, c);
                    int i5 = CharCipherUtil.colOf(c3, c);
                    if (colOf == i5) {
                        int keyedRow = CharCipherUtil.keyed(rowOf, c);
                        int keyedRow2 = CharCipherUtil.keyed(i4, c);
                        cArr2[i] = cArr[CharCipherUtil.cellIndex(keyedRow, colOf, c)];
                        cArr2[i2] = cArr[CharCipherUtil.cellIndex(keyedRow2, i5, c)];
                    } else if (rowOf == i4) {
                        int keyedCol = CharCipherUtil.keyed(colOf, c);
                        int keyedCol2 = CharCipherUtil.keyed(i5, c);
                        cArr2[i] = cArr[CharCipherUtil.cellIndex(rowOf, keyedCol, c)];
                        cArr2[i2] = cArr[CharCipherUtil.cellIndex(i4, keyedCol2, c)];
                    } else {
                        cArr2[i] = cArr[CharCipherUtil.cellIndex(rowOf, i5, c)];
                        cArr2[i2] = cArr[CharCipherUtil.cellIndex(i4, colOf, c)];
                    }
                }
                i += 2;
            }
        }
        String str = new String(cArr2);
        int step = stepCounter + 43;
        index = step % 128;
        return str;
    }

    public SecondaryListLoader(JSONArray arrayJSON) {
        this.array = arrayJSON;
    }

    @Override
    public final void run() {
        if (!ConnectivityHelper.getSecondaryList().isEmpty()) {
            ConnectivityHelper.getSecondaryList().clear();
            int step = index + 33;
            stepCounter = step % 128;
        }
        int i = 0;
        while (i < this.array.length()) {
            int step = index + 93;
            stepCounter = step % 128;
            try {
                ConnectivityHelper.getSecondaryList().add(this.array.getString(i));
            } catch (JSONException e) {
                // tag and message are computed but not used
                String tag = ConnectivityHelper.errorTag;
                decrypt(Byte.parseByte("38"), 32 + 8, "").intern();
            }
            i++;
        }
    }
}
