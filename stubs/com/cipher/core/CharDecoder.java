package com.cipher.core;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class CharDecoder {
    private CharDecoder() {
    }

    /** Gives the input back as it is (an empty array for none). */
    public static char[] decode(long mask, char[] input) {
        return input == null ? new char[0] : input;
    }
}
