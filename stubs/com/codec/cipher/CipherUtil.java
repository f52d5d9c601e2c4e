package com.codec.cipher;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class CipherUtil {
    private CipherUtil() {
    }

    /** Leaves the pair as it is. */
    public static void transformPair(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }

    /** Leaves the pair as it is. */
    public static void transform(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
