/*
 * Holds string constants built at class initialization by XOR-decoding key characters, plus a
 * nested Tokens holder whose token joins loadToken's result with two more decoded parts.
 * Constants' static block must run initKeys before any decodeChars call, because decodeChars reads
 * keyChars and maskLong. Tokens gets that order by calling Constants.loadToken. The int counters
 * are shared mutable state: each decode step rewrites them and later branches read them.
 */
package com.lordatra.smi.crypto;

public final class Constants {

    public static final class Tokens {
        private static long maskValue;
        private static int stepIndex;
        public static final String token;
        private static int stateCounter;

        static {
            // Set before decodeTail runs, because decodeTail branches on stateCounter.
            stateCounter = 1;
            // Must come before the decodes, since maskValue is mixed into every output char.
            initMask();
            // Calling Constants.loadToken initializes the outer class first, so its keys are in
            // place before this decode.
            token = Constants.loadToken() +
                    decodeTail("").intern() + decodeTail("").intern();
            int next = stepIndex + 99;
            stateCounter = next % 128;
        }

        public static void initMask() {
            maskValue = -5725839947137559528L;
        }

        /**
         * The first char is a seed and is not output, so n input chars give n-1 output chars.
         */
        private static String decodeTail(String s) {
            char[] data = s != null ? s.toCharArray() : null;
            char seed = data[0];
            char[] out = new char[data.length - 1];
            int i = 1;
            while (i < data.length) {
                // With stateCounter at 1, next is 88, which is even, so the XOR branch runs:
                // data[i] becomes out[i-1] = data[i] ^ i*seed ^ maskValue, cut to 16 bits.
                int next = stateCounter + 87;
                stepIndex = next % 128;
                if (next % 2 != 0) {
                    out[i >> 1] = (char) (data[i] & i - seed & maskValue);
                    i = i + 63;
                } else {
                    out[i - 1] = (char) (data[i] ^ i * seed ^ maskValue);
                    i++;
                }
            }
            String result = new String(out);
            stepIndex = (stateCounter + 51) % 128;
            return result;
        }
    }

    // opCounter stays odd and stateIndex even, so every branch on their sums takes one fixed path
    private static long maskLong;
    private static char[] keyChars;
    private static int opCounter = 1;
    private static int stateIndex = 0;

    public static String defaultToken;
    public static String prefix;
    public static String suffix;
    public static String separator;

    static {
        // Runs before the decodes below, which read keyChars and maskLong. The initializers of
        // opCounter and stateIndex come earlier in textual order, so they have already run.
        initKeys();
        prefix = decodeChars(7, (char) 42045, 12).intern();
        suffix = decodeChars(7, (char) 42045, 12).intern();
        separator = decodeChars(7, (char) 42045, 12).intern();
        int next = opCounter + 5;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public static void initKeys() {
        maskLong = 4380322060887368374L;
        keyChars = new char[]{};
    }

    /**
     * Builds len chars from keyChars starting at offset, each XORed with i*maskLong and seed and
     * cut to a char. At i = 0 the mask term is 0, so out[0] is keyChars[offset] ^ seed. keyChars
     * must hold offset+len chars.
     */
    private static String decodeChars(int len, char seed, int offset) {
        opCounter = (stateIndex + 75) % 128;
        char[] out = new char[len];
        for (int i = 0; i < len; i++) {
            opCounter = (stateIndex + 53) % 128;
            out[i] = (char) (keyChars[offset + i] ^ (i * maskLong) ^ seed);
            stateIndex = (opCounter + 9) % 128;
        }
        return new String(out);
    }

    public static String loadToken() {
        stateIndex = (opCounter + 23) % 128;
        // Decodes the first 12 key chars with its own seed.
        String t = decodeChars(12, (char) 41189, 0).intern();
        stateIndex = (opCounter + 63) % 128;
        return t;
    }
}
