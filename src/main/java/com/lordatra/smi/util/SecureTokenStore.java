package com.lordatra.smi.util;

import java.security.SecureRandom;

public final class SecureTokenStore {
    private static long decodeKey;
    private static int guardCounter;
    private static char[] encodedChars;
    private static final SecureRandom random;
    private static final char[] alphabet;
    private static String cachedToken;
    private static int guardState;

    static {
        guardState = 1;
        SecureTokenStore.initDecoder();
        random = new SecureRandom();
        alphabet = SecureTokenStore.decode(199, '\u0000', 64).intern().toCharArray();
        cachedToken = null;
        int next = guardCounter + 67;
        guardState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        int next = guardCounter + 121;
        guardState = next % 128;
        int index = 0;
        while (index < length) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
            index++;
            int step = guardState + 29;
            guardCounter = step % 128;
        }
        return new String(chars);
    }

    /**
     * Generate and cache a new token.
     */
    public static void generateToken() {
        int n = guardCounter + 75;
        guardState = n % 128;
        if (n % 2 != 0) {
            cachedToken = SecureTokenStore.randomString(random, alphabet);
        } else {
            cachedToken = SecureTokenStore.randomString(random, alphabet);
            int ignored = 59 / 0;
        }
    }

    /**
     * Persist a token.
     *
     * @param token the token
     */
    public static void storeToken(final String token) {
        int n = guardCounter + 49;
        guardState = n % 128;
        if (token != null && !token.isEmpty()) {
            decode(14, '\u2b7b', 18).intern();
            decode(49, '\u2dfe', 25).intern();
            cachedToken = token;
            SharedPrefsStore.putString(decode(0, '\u0000', 14).intern(), token);
            int n2 = guardCounter + 29;
            guardState = n2 % 128;
        }
    }

    /**
     * Fetch token.
     *
     * @return the token
     */
    public static String getToken() {
        int n = guardState + 77;
        guardCounter = n % 128;
        String current = cachedToken;
        String string = null;
        if (current == null || current.isEmpty()) {
            if (SharedPrefsStore.contains(decode(0, '\u0000', 14).intern())) {
                int n2 = guardState + 21;
                guardCounter = n2 % 128;
                string = SharedPrefsStore.getString((n2 % 2 == 0 ? decode(0, '\u0000', 14) : decode(0, '\u0000', 114)).intern(), null);
            }
        } else {
            int n2 = guardCounter + 41;
            guardState = n2 % 128;
            string = current;
            if (n2 % 2 == 0) {
                int ignored = 68 / 0;
            }
        }
        if (string == null) {
            string = SecureTokenStore.randomString(random, alphabet);
            SecureTokenStore.storeToken(string);
            int n3 = guardCounter + 81;
            guardState = n3 % 128;
        }
        decode(14, '\u2b7b', 18).intern();
        decode(32, '\u0000', 17).intern();
        return string;
    }

    /**
     * Generate a random string by rejection-sampling masked random bytes into the symbol table.
     */
    private static String randomString( SecureRandom rand, char[] symbols) {
        if (rand == null) {
            throw new IllegalArgumentException(decode(74, '\u0000', 22).intern());
        }
        if (symbols == null) {
            throw new IllegalArgumentException(decode(96, '\u3e44', 24).intern());
        }
        if (symbols.length == 0 || symbols.length >= 256) {
            throw new IllegalArgumentException(decode(120, '\u0000', 48).intern());
        }
        int mask = (2 << (int) Math.floor(Math.log(symbols.length - 1) / Math.log(2.0))) - 1;
        int n3 = (int) Math.ceil(mask * 1.6 * 21.0 / symbols.length);
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            byte[] byArray = new byte[n3];
            rand.nextBytes( byArray);
            int n4 = 0;
            while (n4 < n3) {
                int n5 = guardState + 9;
                int n6 = n5 % 128;
                guardCounter = n6;
                int index = byArray[n4] & mask;
                if (index < symbols.length) {
                    n6 += 95;
                    guardState = n6 % 128;
                    boolean done;
                    if (n6 % 2 == 0) {
                        stringBuilder.append( symbols[index]);
                        done = stringBuilder.length() == 44;
                    } else {
                        stringBuilder.append( symbols[index]);
                        done = stringBuilder.length() == 21;
                    }
                    if (done) {
                        int n7 = guardState + 1;
                        guardCounter = n7 % 128;
                        String string = stringBuilder.toString();
                        if (n7 % 2 != 0) {
                            int ignored = 43 / 0;
                        }
                        int n8 = guardCounter + 113;
                        guardState = n8 % 128;
                        if (n8 % 2 == 0) {
                            int ignored = 20 / 0;
                        }
                        return string;
                    }
                }
                ++n4;
                int n9 = guardState + 21;
                guardCounter = n9 % 128;
            }
        }
    }

    public static void initDecoder() {
        decodeKey = -8566919457227611499L;
        encodedChars = new char[]{};
    }

}
