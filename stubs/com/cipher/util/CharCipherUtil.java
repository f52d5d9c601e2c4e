package com.cipher.util;

/*
 * Stand-in for a string-hiding helper the original build linked in. It does not decode: it leaves
 * its input as it is and gives the plainest answer where one is returned (see README, stubs/).
 */
public final class CharCipherUtil {
    private CharCipherUtil() {
    }

    public static int getRow(char c, char key) {
        return 0;
    }

    public static int rowOf(char c, char key) {
        return 0;
    }

    public static int getColumn(char c, char key) {
        return 0;
    }

    public static int columnOf(char c, char key) {
        return 0;
    }

    /** Leaves the row or column as it is. */
    public static int shift(int index, char key) {
        return index;
    }

    public static int cellIndex(int row, int column, char key) {
        return 0;
    }
}
