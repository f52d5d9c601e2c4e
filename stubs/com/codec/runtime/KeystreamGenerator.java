package com.codec.runtime;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class KeystreamGenerator {
    private KeystreamGenerator() {
    }

    /** Leaves the key and the state as they are. */
    public static void advance(char[] key, char[] state, int index) {
    }
}
