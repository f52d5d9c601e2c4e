package com.cipher.core;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class KeySchedule {
    private KeySchedule() {
    }

    /** Leaves the state and the key as they are. */
    public static void advance(char[] state, char[] key, int index) {
    }
}
