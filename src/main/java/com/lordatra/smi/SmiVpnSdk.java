package com.lordatra.smi;

import android.content.Context;

import com.cipher.stream.KeyStream;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.VpnType;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.status.SdNotifier;

/**
 * Public entry points of the SDK, delegating to SmiManager
 */
public class SmiVpnSdk {

    private static char xorChar;
    private static long xorLong;
    private static int xorInt;

    public static final String TAG;

    static {
        // initDecoderKeys must run before decodeString, because decodeString folds xorLong, xorInt
        // and xorChar into every decoded char; TAG is final, so it can only be assigned here,
        // after the keys are set.
        initDecoderKeys();
        TAG = decodeString('\u3eca', "\ua39b\uff4a\ucacd\ua53e", "\u6bfb\u9133\uf3fa\u1ae5\u0974",
                "\u6428\uf130\ub02c\udb84", -838907229).intern() + SmiVpnSdk.class.getCanonicalName();
    }

/** start sponsored data */
    public static void startSponsoredData() {

            SmiManager.getInstance().startVpnThread();
    }

/** initialize sponsored data with the given display error option */
    public static void initSponsoredData(String apiToken, Context context, int messageId, MessagingType messageType, boolean displayError) {
       SmiManager.getInstance().configureAndStart(apiToken, context, messageId, messageType, displayError);
    }

/** initialize sponsored data as an in-app VPN */
    public static void initSponsoredData(String apiToken, Context context, int messageId,  MessagingType messageType) {
        SmiManager.getInstance().startVpnFromContext(apiToken, context, messageId, messageType, VpnType.IN_APP);

    }

    /** start the proxy */
    public static void startProxy() {

            SmiManager.getInstance().restartVpn();

    }

    /** stop sponsored data */
    public static void stopSponsoredData() {

            SmiManager.getInstance().stopSd();

    }

    /** stop the proxy */
    public static void stopProxy() {
        // getInstance() runs first, so any setup it performs happens before the static
        // clearSmiSession call.
        SmiManager.getInstance();
        SmiManager.clearSmiSession();
    }

    /** remove the notification */
    public static void removeNotification() {
        SdNotifier.clear(SmiManager.getInstance().getContext());
    }

    /**
     * @return the current sponsored data state
     */
    public static SdState getCurrentSdState() {
        SdState state = SmiManager.getInstance().getSdState();
        return state;
    }

    /** return the current count for the health check */
    public static int vpnHealthCheck() {
        // getInstance() runs before the static count read, as in stopProxy.
        SmiManager.getInstance();
        int messageCount = SmiManager.getCurrentCount();
        return messageCount;
    }

    /**
     * check if vpn permission is already accepted
     * @return status of VPN permission
     */
    public static boolean isVpnPermissionAccepted() {

        //get status of vpn permission
        boolean status = SmiManager.getInstance().hasVpnPermission();

        return status;

    }

    /**
     * Changing these values changes every string decodeString produces, including TAG.
     */
    public static void initDecoderKeys() {
        xorInt = 0;
        xorLong = -2628782575405997016L;
        xorChar = '\0';
    }

    // Decodes an obfuscated string with a rolling key
    private static String decodeString(char seedKey, String keyChars, String data, String seedChars, int seedShift) {
        char[] seed = seedChars != null ? seedChars.toCharArray() : null;
        char[] encoded = data != null ? data.toCharArray() : null;
        char[] keySource = keyChars != null ? keyChars.toCharArray() : null;
        char[] key = keySource.clone();
        char[] seedCopy = seed.clone();
        // The clones are mutated, so the caller's strings stay as they were between calls.
        key[0] = (char) (seedKey ^ key[0]);
        seedCopy[2] += (char) seedShift;
        int length = encoded.length;
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            KeyStream.advance(key, seedCopy, index);
            // index 0 reads key[3], index 1 reads key[0], and so on. The long operand widens the
            // XOR to long, and the char cast keeps only the low 16 bits.
            decoded[index] = (char) (encoded[index] ^ key[(index + 3) % 4] ^ xorLong ^ xorInt ^ xorChar);
        }
        return new String(decoded);
    }

}
