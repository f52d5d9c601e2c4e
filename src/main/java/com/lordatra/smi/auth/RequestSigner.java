/*
 * Produces a request token string at a level picked by the caller, built from the session
 * endpoint, hashed signatures and a minute-based time prefix. buildAuthToken is the only public
 * entry: for the low level it returns the endpoint unchanged, for the medium level it interleaves
 * endpoint segments with a hash of scheme, host, package name and network key, and at or above the
 * high level it spreads prefix characters between endpoint segments and a hash that includes the
 * prefix. Two static counters are rewritten by nearly every method, so the order of calls shapes
 * their values.
 */
package com.lordatra.smi.auth;

import android.text.format.DateUtils;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.LogLevel;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.crypto.Hasher;
import com.lordatra.smi.net2.SdNetworkInfo;

import java.net.URI;

/**
 * Builds request tokens from the session endpoint, a hashed host signature and a time prefix.
 */
public final class RequestSigner {
    /**
     * Both counters are always reduced modulo 128, so they stay in 0..127; each update derives one
     * from the other, and several methods branch on the parity of the result.
     */
    private static int sequenceIndex = 1;
    private static int rotationIndex;

    /**
     * Takes the first six characters of each input, then the rest of each, after a fixed lead;
     * with left "ABCDEFGH" and right "12345678" the body is "ABCDEF123456GH78". If either input is
     * shorter than six, the catch keeps whatever was appended before the failing call.
     */
    private static String interleaveHalves(String left, String right) {
        StringBuilder sb = new StringBuilder(decodeString(3, '\0', 211).intern());
        try {
            sb.append(left.substring(0, 6));
            sb.append(right.substring(0, 6));
            sb.append(left.substring(6));
            sb.append(right.substring(6));
        } catch (IndexOutOfBoundsException e) {
            decodeString(20, '\u7946', 0).intern();
            decodeString(34, '\u3cfe', 267).intern();
        }
        decodeString(20, '\u7946', 0).intern();
        decodeString(12, '\u0ce1', 301).intern();
        rotationIndex = (sequenceIndex + 25) % 128;
        boolean flag = (sequenceIndex + 25) % 2 != 0;
        int n = flag ? 75 : 10;
        if (n == 10) {
            return sb.toString();
        }
        throw new NullPointerException();
    }

    /**
     * Hashes the endpoint (minus its first eight characters), a host, the package name and the
     * time prefix, then samples the hash; a null or empty prefix yields "".
     */
    private static String signatureFor(String prefix, URI uri) {
        sequenceIndex = (rotationIndex + 85) % 128;
        String schemeEnd = SessionState.getInstance().getEndpoint();

        if (prefix == null || prefix.isEmpty()) {
            decodeString(20, '\u7946', 0).intern();
            decodeString(18, '\0', 111).intern();
            return "";
        }

        // The URI's own host is used only when a URI is given and connectivity is unavailable or
        // the manager is reconnecting; otherwise a fixed decoded host is signed.
        String host = uri != null && (!ConnectivityHelper.available || SmiManager.getInstance().isReconnecting())
                ? uri.getHost() : decodeString(17, '\0', 129).intern();

        StringBuilder builder = new StringBuilder();
        try {
            String scheme = schemeEnd.substring(8);
            String toSign = scheme + host + SmiManager.getInstance().getPackageName() + prefix;
            String hash = Hasher.hashString(toSign);

            sequenceIndex = (rotationIndex + 37) % 128;
            // Reads indices 3, 8, 13, ..., 38, giving eight characters when the hash has at least
            // 39.
            int m = 3;
            // Every fifth hash character, starting at index 3
            while (m < 39) {
                builder.append(hash.charAt(m));
                m += 5;
            }
        } catch (Exception e) {
            decodeString(20, '\u7946', 0).intern();
            decodeString(41, '\u9be7', 146).intern();
            decodeString(20, '\u7946', 0).intern();
            decodeString(10, '\u8e09', 187).intern();
            decodeString(14, '\u12e5', 197).intern();
            return builder.toString();
        }

        sequenceIndex = (rotationIndex + 73) % 128;
        decodeString(20, '\u7946', 0).intern();
        decodeString(10, '\u8e09', 187).intern();
        decodeString(14, '\u12e5', 197).intern();
        return builder.toString();
    }

    /**
     * Concatenates two endpoint slices whose bounds depend on the parity of rotationIndex + 43:
     * odd takes characters 2..7 plus everything from 18, even takes 4..82 plus everything from 33.
     */
    private static String configSegments() {
        sequenceIndex = (rotationIndex + 43) % 128;
        
        boolean flag = (rotationIndex + 43) % 2 != 0;
        String start = "";
        String end = "";
        
        String endpoint = SessionState.getInstance().getEndpoint();
        try {
            if (flag) {
                start = endpoint.substring(2, 8);
                end = endpoint.substring(18);
            } else {
                start = endpoint.substring(4, 83);
                end = endpoint.substring(33);
            }
        } catch (IndexOutOfBoundsException e) {
            decodeString(20, '\u7946', 0).intern();
            decodeString(33, '\0', 20).intern();
        }
        
        String result = start + end;
        decodeString(20, '\u7946', 0).intern();
        decodeString(13, '\0', 53).intern();
        rotationIndex = (sequenceIndex + 23) % 128;
        
        boolean flag3 = (sequenceIndex + 23) % 2 != 0;
        
        if (!flag3) {
            return result;
        }
        
        throw new ArithmeticException("/ by zero");
    }

    /**
     * Combines endpoint segments, a signature and the time prefix into the final high-level token;
     * any input found empty or a prefix under four characters returns "".
     */
    private static String mixSignature(String config, String sig, String prefix) {
        StringBuilder builder = new StringBuilder(decodeString(3, '\0', 211).intern());
        decodeString(20, '\u7946', 0).intern();
        decodeString(12, '\ub461', 214).intern();
        decodeString(13, '\u71ad', 226).intern();
        decodeString(9, '\0', 239).intern();

        // A prefix shorter than four cannot supply charAt(3), so the method returns "" before
        // building anything.
        if (prefix != null) {
            sequenceIndex = (rotationIndex + 65) % 128;
            if (prefix.length() < 4) {
                decodeString(20, '\u7946', 0).intern();
                decodeString(19, '\u8cfd', 248).intern();
                return "";
            }
        }

        if (config == null) {
            int step = rotationIndex + 31;
            sequenceIndex = step % 128;
            if (step % 2 == 0) {
                config.isEmpty();
                throw new NullPointerException();
            }
            if (config.isEmpty()) {
                decodeString(20, '\u7946', 0).intern();
                decodeString(19, '\u8cfd', 248).intern();
                return "";
            }
        }

        if (sig == null) {
            int step = rotationIndex + 87;
            sequenceIndex = step % 128;
            if (step % 2 == 0) {
                sig.isEmpty();
                throw new NullPointerException();
            }
            if (sig.isEmpty()) {
                decodeString(20, '\u7946', 0).intern();
                decodeString(19, '\u8cfd', 248).intern();
                return "";
            }
        }

        // Prefix characters are spread between the config and signature parts
        try {
            // With prefix "abcd", config "CCCCCCxx" and sig "SSSSyy" the body is "d" + "CCCCCC" +
            // "a" + "SSSS" + "c" + "xx" + "b" + "yy".
            builder.append(prefix.charAt(3));
            builder.append(config.substring(0, 6));
            builder.append(prefix.charAt(0));
            builder.append(sig.substring(0, 4));
            builder.append(prefix.charAt(2));
            builder.append(config.substring(6));
            builder.append(prefix.charAt(1));
            builder.append(sig.substring(4));
        } catch (IndexOutOfBoundsException e) {
            decodeString(20, '\u7946', 0).intern();
            decodeString(34, '\u3cfe', 267).intern();
        }
        decodeString(20, '\u7946', 0).intern();
        decodeString(12, '\u0ce1', 301).intern();
        return builder.toString();
    }

    private static long scrambleKey = 757616893069692802L;
    private static char[] scrambleTable = {};


    // Decodes an obfuscated string stored in scrambleTable
    private static String decodeString(int len, char key, int offset) {
        int start = sequenceIndex;
        rotationIndex = (start + 91) % 128;
        char[] buf = new char[len];
        
        int i = 0;
        rotationIndex = (start + 107) % 128;
        while (i < len) {
            // i * scrambleKey is a long; after the XORs the cast to char keeps only its low 16
            // bits, so each position gets a different mask.
            buf[i] = (char) (scrambleTable[offset + i] ^ i * scrambleKey ^ key);
            i++;
        }
        return new String(buf);
    }

    /**
     * levelNum is compared against the LogLevel values; the URI feeds only the medium and high
     * paths.
     */
    public static String buildAuthToken(int levelNum, URI uri) {
        sequenceIndex = (rotationIndex + 1) % 128;
        
        long validTime = SessionState.getInstance().getLastSeen();
        long nowMs = System.currentTimeMillis();
        long delta = nowMs - ConnectivityHelper.getStartTime();
        // Minutes since the session was last seen plus time since startup; lastSeen 120000 ms and
        // delta 30000 ms give 150000 / 60000 = 2. The short cast wraps once the total passes 32767
        // minutes.
        short pLen = (short) ((delta + validTime) / DateUtils.MINUTE_IN_MILLIS);
        
        String prefix = String.format(decodeString(4, '\u7952', 66).intern(), pLen);
        String result;
        
        decodeString(20, '\u7946', 0).intern();
        decodeString(13, '\0', 70).intern();
        decodeString(8, '\0', 83).intern();
        decodeString(20, '\0', 91).intern();

        // Exact matches on LOW and MEDIUM are checked first, so only other levels reach the
        // high-level comparison.
        if (LogLevel.LOW.getLevel() == levelNum) {
             result = SessionState.getInstance().getEndpoint();
             sequenceIndex = (rotationIndex + 105) % 128;
        }
        else if (LogLevel.MEDIUM.getLevel() == levelNum) {
             result = interleaveHalves(configSegments(), hostSignature(uri));
             rotationIndex = (sequenceIndex + 33) % 128;
        }
        else {
             // A level that matches neither LOW nor MEDIUM and is below HIGH gets an empty token.
             if (LogLevel.HIGH.getLevel() > levelNum) {
                 return "";
             }
             // configSegments runs before signatureFor here, so its parity test sees the counters
             // as left by the earlier decodes in this method.
             String config = configSegments();
             String sig = signatureFor(prefix, uri);
             result = mixSignature(config, sig, prefix);
             sequenceIndex = (rotationIndex + 125) % 128;
        }
        
        return result;
    }

    /**
     * Samples a hash of the endpoint (minus eight characters), the URI host, the package name and
     * the network key; it reads the network key several times rather than once.
     */
    private static String hostSignature(URI uri) {
        if (SdNetworkInfo.getNetworkKey() != null) {
            int step = rotationIndex + 115;
            sequenceIndex = step % 128;
            if (step % 2 == 0) {
                SdNetworkInfo.getNetworkKey().isEmpty();
                throw new NullPointerException();
            }
            if (SdNetworkInfo.getNetworkKey().isEmpty()) {
                decodeString(20, '\u7946', 0).intern();
                decodeString(15, '\0', 313).intern();
            }
        } else {
            decodeString(20, '\u7946', 0).intern();
            decodeString(15, '\0', 313).intern();
        }
        
        StringBuilder builder = new StringBuilder();
        String endpoint = SessionState.getInstance().getEndpoint();
        
        try {
            String scheme = endpoint.substring(8);
            // A null URI throws here, and the catch below turns that into an empty signature.
            String host = uri.getHost();
            String packageName = SmiManager.getInstance().getPackageName();
            String networkKey = SdNetworkInfo.getNetworkKey();
            String toSign = scheme + host + packageName + networkKey;
            String hash = Hasher.hashString(toSign);
            
            sequenceIndex = (rotationIndex + 5) % 128;
            // Reads indices 3, 6, ..., 36, giving twelve characters when the hash has at least 37.
            int i = 3;
            // Every third hash character, starting at index 3
            while (i < 39) {
                builder.append(hash.charAt(i));
                i += 3;
            }
        } catch (Exception e) {
            decodeString(20, '\u7946', 0).intern();
            decodeString(41, '\u9be7', 146).intern();
        }
        
        decodeString(20, '\u7946', 0).intern();
        decodeString(10, '\u8e09', 187).intern();
        decodeString(10, '\0', 328).intern();
        SdNetworkInfo.getNetworkKey();
        
        return builder.toString();
    }
}
