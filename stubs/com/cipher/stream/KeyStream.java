package com.cipher.stream;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class KeyStream {
    private KeyStream() {
    }

    /** Leaves the key and the seed as they are. */
    public static void advance(char[] key, char[] seed, int index) {
    }
}
