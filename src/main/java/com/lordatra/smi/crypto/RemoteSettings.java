/*
 * Holds three string settings read from a JSON object, keyed by names that decodeString produces
 * at run time. Each field starts as an empty string and is replaced only when its key is present
 * and not JSON null, so a null object or a missing key leaves "". A fourth key is read and its
 * value discarded. decodeString and the getters share the static counters, updating them on each
 * call and branching on their parity.
 */
package com.lordatra.smi.crypto;

import com.cipher.core.KeySchedule;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteSettings {

    /**
     * Empty by default, so a getter returns "" rather than null when the JSON lacks the key.
     */
    private String firstValue = "";
    private String secondValue = "";
    private String thirdValue = "";

    // Decoding key material; stateValue stays odd and stateIndex2 even, so every branch on their sums takes one fixed path
    private static long keyValue = 3869647230401129721L;
    /**
     * keyChar and opState are 0 and are only XORed into each char, so they leave decoded chars
     * unchanged.
     */
    private static char keyChar = 0;
    private static int stateValue = 1;
    private static int stateIndex2 = 0;
    private static int opState = 0;

    public RemoteSettings() {
    }

    public RemoteSettings(JSONObject jObject) throws JSONException {
        if (jObject != null) {
            // has is true even for a key mapped to JSON null, so isNull is checked before
            // getString.
            if (jObject.has(decodeString(88558550, "", "", (char) 37721, "").intern()) &&
                    !jObject.isNull(decodeString(88558550, "", "", (char) 37721, "").intern())) {
                firstValue = jObject.getString(decodeString(88558550, "", "", (char) 37721, "").intern());
            }

            if (jObject.has(decodeString(1785822663, "", "", (char) 65530, "").intern()) &&
                    !jObject.isNull(decodeString(1785822663, "", "", (char) 65530, "").intern())) {
                secondValue = jObject.getString(decodeString(1785822663, "", "", (char) 65530, "").intern());
            }

            if (jObject.has(decodeString(0, "", "", (char) 0, "").intern()) &&
                    !jObject.isNull(decodeString(0, "", "", (char) 0, "").intern())) {
                thirdValue = jObject.getString(decodeString(0, "", "", (char) 0, "").intern());
            }

            // Same checks for a fourth key, but the value read is not kept.
            if (jObject.has(decodeString(0, "", "", (char) 0, "").intern()) &&
                    !jObject.isNull(decodeString(0, "", "", (char) 0, "").intern())) {
                jObject.getString(decodeString(0, "", "", (char) 0, "").intern());
            }
        }
    }

    // Decodes a string by XOR with a key stream advanced per character
    private static String decodeString(int variant, String stateText, String keyText, char kc, String encoded) {
        // stateText needs at least 4 chars and keyText at least 3, because of state[(i + 3) % 4]
        // and key[2].
        char[] data = encoded != null ? encoded.toCharArray() : null;
        char[] keyChars = null;
        if (keyText != null) {
            // stateValue is odd, so next is even and the branch below is not taken.
            int next = stateValue + 117;
            stateIndex2 = next % 128;
            keyChars = keyText.toCharArray();
            if (next % 2 != 0) {
                int trap = 4 / 0;
            }
        }
        char[] stateChars = null;
        if (stateText != null) {
            int next = stateValue + 15;
            stateIndex2 = next % 128;
            stateChars = stateText.toCharArray();
            if (next % 2 != 0) {
                int trap = 0 / 0;
            }
        }
        char[] state = stateChars.clone();
        char[] key = keyChars.clone();
        // Seeds the state with kc and the key with variant. Only variant's low 16 bits matter,
        // since the char addition wraps.
        state[0] = (char) (kc ^ state[0]);
        key[2] += (char) variant;
        int length = data.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // KeySchedule.advance is called with the index before each char is produced. The char
            // then reads state[(i + 3) % 4], so i = 0 uses state[3] and i = 1 uses state[0], and
            // only keyValue's low 16 bits reach the char.
            KeySchedule.advance(state, key, i);
            out[i] = (char) (data[i] ^ state[(i + 3) % 4] ^ keyValue ^ opState ^ keyChar);
            stateIndex2 = (stateValue + 69) % 128;
        }
        return new String(out);
    }

    public final String getFirstValue() {
        String ret;
        // stateIndex2 is even, so stateValue becomes odd and the field is returned. The update
        // after the branch keeps stateValue odd for later calls.
        stateValue = (stateIndex2 + 69) % 128;
        if (stateValue % 2 != 0) {
            ret = firstValue;
        } else {
            ret = firstValue;
            int trap = 73 / 0;
        }
        stateValue = (stateIndex2 + 105) % 128;
        return ret;
    }

    public final String getSecondValue() {
        String ret;
        // Same parity reasoning as getFirstValue: an even stateIndex2 plus 41 is odd.
        stateValue = (stateIndex2 + 41) % 128;
        if (stateValue % 2 != 0) {
            ret = secondValue;
        } else {
            ret = secondValue;
            int trap = 74 / 0;
        }
        stateValue = (stateIndex2 + 1) % 128;
        return ret;
    }

    public final String getThirdValue() {
        String ret;
        // Both sums start from an odd stateValue, so stateIndex2 ends even and the check below is
        // not taken.
        stateIndex2 = (stateValue + 125) % 128;
        ret = thirdValue;
        stateIndex2 = (stateValue + 7) % 128;
        if (stateIndex2 % 2 != 0) {
            throw null;
        }
        return ret;
    }
}
