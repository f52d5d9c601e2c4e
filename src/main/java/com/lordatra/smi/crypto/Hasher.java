/*
 * Computes digests and key material as lowercase hex strings. buildTimeToken floors the current
 * local time to its quarter hour, writes the epoch milliseconds as decimal text and hashes that
 * text. So in one default time zone, every call within the same 15-minute window yields the same
 * hash. deriveKey runs a password-based key derivation over a token and a salt, and both paths
 * encode bytes through toHex. Algorithm and charset names come from decodeLiteral at each call,
 * and every method updates the static counters as a side effect.
 */
package com.lordatra.smi.crypto;

import com.cipher.core.CharDecoder;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Hasher {

    // opIndex stays odd and opCounter even, so every branch on their sums takes one fixed path
    private static int opIndex = 1;
    private static int opCounter = 0;
    /**
     * Used both as the CharDecoder key and in decodeLiteral's per-char XOR.
     */
    private static long xorMask = -1671809974226448364L;

    public static String hashString(String input) {
        String result = null;

        // opCounter is even on entry, so next is odd and method is false, and the second branch
        // runs.
        int next = opCounter + 1;
        opIndex = next % 128;
        boolean method = (next % 2 == 0);

        if (method) {
            try {
                MessageDigest md = MessageDigest.getInstance(decodeLiteral("").intern());
                md.update(input.getBytes(decodeLiteral("").intern()), 1, input.length());
                result = toHex(md.digest());
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance(decodeLiteral("").intern());
                // Digests input.length() bytes of the encoded input from offset 0, then
                // hex-encodes the digest.
                md.update(input.getBytes(decodeLiteral("").intern()), 0, input.length());
                result = toHex(md.digest());
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }

        return result;
    }

    /**
     * Writes two chars per byte, high nibble first, so n bytes give 2n chars. For 0x3C, the
     * nibbles 3 and 12 become '3' and 'c'.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        for (byte b : bytes) {
            opCounter = (opIndex + 103) % 128;

            // Masking after the shift removes the sign extension of negative bytes, so -1 (0xFF)
            // gives 15.
            int high = (b >>> 4) & 0xf;
            for (int j = 0; j < 2; j++) {
                if (high >= 0) {
                    int next = opCounter + 23;
                    opIndex = next % 128;
                    boolean inRange = next % 2 == 0;
                    // opIndex is odd here, so opCounter is even, next is odd and inRange is false.
                    // Nibbles 0–9 add 48 to reach '0'–'9', and nibbles 10–15 map to 'a'–'f' via
                    // -10+97.
                    if (inRange ? high <= 18 : high <= 9) high = high + 48;
                    else high = high - 10 + 97;
                } else {
                    high = high - 10 + 97;
                }
                hexString.append((char) high);

                // The second pass handles the low nibble, which the mask keeps in 0–15.
                high = b & 0xf;
            }
            opCounter = (opIndex + 77) % 128;
        }

        return hexString.toString();
    }

    public static String buildTimeToken() {
        String result = null;

        try {
            StringBuilder stringBuffer = new StringBuilder();
            long millis = System.currentTimeMillis();
            Date date = new Date(millis);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Zeroing seconds and milliseconds, then snapping the minute down, makes the salt the
            // start of the quarter hour. For example, 10:37:22.500 becomes 10:30:00.000.
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);

            int minute = cal.get(Calendar.MINUTE);

            if (minute >= 0) {
                opCounter = (opIndex + 49) % 128;
            }
            if (minute >= 0 && minute < 15) {
                opCounter = (opIndex + 5) % 128;
                cal.set(Calendar.MINUTE, 0);
            } else if (minute >= 15 && minute < 30) {
                cal.set(Calendar.MINUTE, 15);
                opCounter = (opIndex + 7) % 128;
            } else if (minute >= 30 && minute < 45) {
                // opIndex is odd, so next is even and the MINUTE field is set to 30.
                int next = opIndex + 55;
                opCounter = next % 128;
                if (next % 2 != 0) {
                    cal.set(72, 45);
                } else {
                    cal.set(Calendar.MINUTE, 30);
                }
            } else {
                cal.set(Calendar.MINUTE, 45);
            }

            // Appends the epoch milliseconds as decimal digits with no separator.
            stringBuffer.append(cal.getTimeInMillis());
            String salt = stringBuffer.toString();

            result = hashString(salt);
        } catch (Exception ignored) {
            // Reached on any exception. The decoded values are discarded and the method returns
            // null.
            decodeLiteral("").intern();
            decodeLiteral("").intern();
        }

        return result;
    }

    // Decodes an encrypted string literal
    private static String decodeLiteral(String input) {
        // The decoded array carries a 4-char key prefix. Each later char i is XORed with data[i %
        // 4] and (i - 4) * xorMask, so index 5 uses data[1] and xorMask, and only chars from index
        // 4 on are returned.
        char[] enc = input == null ? null : input.toCharArray();
        char[] data = CharDecoder.decode(xorMask, enc);
        for (int i = 4; i < data.length; i++) {
            data[i] = (char) (data[i] ^ data[i % 4] ^ (i - 4) * xorMask);
            opIndex = (opCounter + 3) % 128;
        }
        String result = new String(data, 4, data.length - 4);
        opIndex = (opCounter + 17) % 128;
        return result;
    }

    public static String deriveKey(String token, String salt) {
        try {
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(decodeLiteral("").intern());
            // Uses 20 iterations and a 256-bit key length, and the salt is encoded with the
            // platform default charset. A 32-byte encoded key gives 64 hex chars.
            SecretKey secret = secretKeyFactory.generateSecret(new PBEKeySpec(token.toCharArray(), salt.getBytes(), 20, 256));
            String result = toHex(secret.getEncoded());
            // opIndex is odd, so next is even and the branch below is skipped.
            int next = opIndex + 9;
            opCounter = next % 128;
            if (next % 2 != 0) {
                int trap = 70 / 0;
            }
            return result;
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, whether it is checked or not.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type only lets callers write throw sneakyThrow(e), so the
        // compiler sees the path end. The method never returns normally.
        throw (T) thrown;
    }
}
