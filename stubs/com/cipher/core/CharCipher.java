package com.cipher.core;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class CharCipher {
    private CharCipher() {
    }

    /** Leaves the block as it is. */
    public static void process(char[] block, int[] key, boolean encrypt) {
    }
}
