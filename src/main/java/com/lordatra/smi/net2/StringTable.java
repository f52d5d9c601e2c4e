package com.lordatra.smi.net2;

public final class StringTable {
    private static long keyMultiplier = -8749856327809551500L;
    private static char[] encodedChars = {};

    public static String getString(int id) {
        switch(id) {
            case 2:
                return decodeString(16, '\u169c', 16).intern();
            case 3:
                return decodeString(32, '\u996c', 16).intern();
            case 4:
                return decodeString(48, '\u0000', 16).intern();
            case 5:
                return decodeString(64, '\u0000', 16).intern();
            case 6:
                return decodeString(80, '\u0000', 16).intern();
            case 7:
                return decodeString(96, '\u8c0f', 16).intern();
            case 8:
                return decodeString(112, '\u0000', 16).intern();
            case 9:
                return decodeString(128, '\u0000', 16).intern();
            default:
                return decodeString(0, '\u9439', 16).intern();
        }
    }

    // Decodes an entry of the obfuscated string table.
    private static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            chars[i] = (char)((int)(encodedChars[offset + i] ^ (long)i * keyMultiplier ^ (long)key));
        }

        return new String(chars);
    }
}
