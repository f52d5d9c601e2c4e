package com.lordatra.smi.crypto;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.cache.SessionSettings;
import com.lordatra.smi.net.ApiEndpoints;
import com.lordatra.smi.util.SharedPrefsStore;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlHelper {
    private static int shiftOffset = 26;
    private static int stateIndex = 1;
    private static int stateHolder = 0;

    /**
     * Decodes an obfuscated string constant: shifts each char, then optionally
     * rotates and reverses the result.
     */
    private static String decodeString(int rotation, int length, String source, boolean reverse, int offset) {
        char[] input = null;
        int step = stateIndex + 25;
        int state = step % 128;
        stateHolder = state;
        convert: {
            if (step % 2 != 0) {
                try {
                    int failure = 32 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (source == null) {
                    break convert;
                }
            } else if (source == null) {
                break convert;
            }
            state += 121;
            stateIndex = state % 128;
            if (state % 2 == 0) {
                source.toCharArray();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            input = source.toCharArray();
        }

        char[] output = new char[length];
        int index = 0;
        while (index < length) {
            int loopStep = stateIndex + 33;
            stateHolder = loopStep % 128;
            if (loopStep % 2 != 0) {
                output[index] = (char) (offset >> input[index]);
                output[index] *= shiftOffset;
                index += 90;
                continue;
            }
            output[index] = (char) (input[index] + offset);
            output[index] -= shiftOffset;
            index++;
        }

        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(output, 0, copy, 0, length);
            int tail = length - rotation;
            System.arraycopy(copy, 0, output, tail, rotation);
            System.arraycopy(copy, rotation, output, 0, tail);
        }

        if (reverse) {
            char[] reversed = new char[length];
            for (int position = 0; position < length; position++) {
                int reverseStep = stateIndex + 81;
                stateHolder = reverseStep % 128;
                int reverseParity = reverseStep % 2;
                reversed[position] = output[length - position - 1];
            }
            output = reversed;
        }
        return new String(output);
    }

    public static String resolveUrl(String url, ApiEndpoints apiEndpoints, int bufferSize) {
        int step = stateHolder + 113;
        stateIndex = step % 128;
        if (step % 2 != 0) {
            if (!ConnectivityHelper.isOnline()) {
                if (ApiEndpoints.DEFAULT == apiEndpoints) {
                    int defaultStep = stateIndex + 57;
                    stateHolder = defaultStep % 128;
                    int defaultParity = defaultStep % 2;
                    url = decodeString(24, 52, "", false, 123).intern();
                    long expiry = SharedPrefsStore.getLong(decodeString(8, 10, "", true, 130).intern(), -1L);
                    SessionSettings settings = SessionState.getSettings();
                    select: {
                        if (-1L == expiry) {
                            int unsetStep = stateIndex + 1;
                            stateHolder = unsetStep % 128;
                            int unsetParity = unsetStep % 2;
                            if (settings.getBufferSize() == bufferSize) {
                                url = decodeString(37, 49, "", true, 123).intern();
                                break select;
                            }
                        }
                        if (-1L != expiry && expiry < System.currentTimeMillis()) {
                            url = decodeString(37, 49, "", true, 123).intern();
                        }
                    }
                    decodeString(1, 27, "", false, 130).intern();
                    decodeString(13, 13, "", true, 103).intern();
                } else if (ApiEndpoints.PRIMARY == apiEndpoints
                        || ApiEndpoints.SECONDARY == apiEndpoints
                        || ApiEndpoints.FALLBACK == apiEndpoints) {
                    long expiry = SharedPrefsStore.getLong(decodeString(4, 13, "", false, 130).intern(), -1L);
                    SessionSettings settings = SessionState.getSettings();
                    check: {
                        if (-1L == expiry) {
                            int unsetStep = stateIndex + 53;
                            stateHolder = unsetStep % 128;
                            int unsetParity = unsetStep % 2;
                            if (settings.getBufferSize() != bufferSize) {
                                break check;
                            }
                        }
                        if (-1L == expiry || expiry <= System.currentTimeMillis()) {
                            return url;
                        }
                    }
                    url = insertHostPrefix(url);
                }
            }
            return url;
        }
        ConnectivityHelper.isOnline();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Puts the device's host prefix in front of the URL's host.
     * Returns the URL unchanged if there is no prefix or the URL is malformed.
     */
    private static String insertHostPrefix(String address) {
        build: {
            String result;
            try {
                URL url = new URL(address);
                String protocol = url.getProtocol();
                String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ':' + url.getPort();
                String path = url.getFile();
                String prefix = DeviceInfoCollector.simData.region;
                if (prefix == null) {
                    break build;
                }
                result = new StringBuilder(protocol).append(decodeString(3, 3, "", false, 76).intern()).append(prefix)
                        .append(host).append(path).toString();
            } catch (MalformedURLException e) {
                decodeString(1, 27, "", false, 130).intern();
                decodeString(8, 12, "", false, 114).intern();
                break build;
            }
            int step = stateIndex + 17;
            stateHolder = step % 128;
            int parity = step % 2;
            return result;
        }
        int step = stateHolder + 47;
        stateIndex = step % 128;
        int parity = step % 2;
        return address;
    }
}
