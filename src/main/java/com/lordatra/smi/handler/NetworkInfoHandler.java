/*
 * Tracks the extra-info string of the current mobile network and reports when it changes. The
 * constructor seeds a cached value once: in test mode it reads it from SharedPrefsStore, and
 * otherwise it takes it from the active, connected mobile network. matches then compares each
 * incoming intent's value against that cache and writes any new value to SharedPrefsStore under
 * the same key the constructor reads. decodeString builds the key and extra-name strings, and it
 * shares the static flowStep and flowState counters with matches, whose remainders mod 2 pick
 * branches.
 */
package com.lordatra.smi.handler;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.util.SharedPrefsStore;

public final class NetworkInfoHandler implements IntentMatcher {

    // Opaque state used by the control-flow obfuscation
    private static int flowStep;
    /**
     * flowState and flowStep are rewritten on entry and exit of every decodeString call and at
     * several points in matches, so their values depend on the whole call history of the class.
     */
    private static int flowState = 1;
    private static long decodeKey = -3452896313729167000L;
    private static char[] encodedChars = {};
    /**
     * Last known extra-info value. It is null until the constructor or matches supplies one, and
     * matches compares new values against it ignoring case.
     */
    private String extraInfo;

    public NetworkInfoHandler() {
        this.extraInfo = null;
        NetworkInfoHandler.decodeString(0, '\uc5c0', 11).intern();
        NetworkInfoHandler.decodeString(11, '\ucd75', 11).intern();
        NetworkInfoHandler.decodeString(22, '\uc3c4', 9).intern();
        try {
            // In test mode the network is not queried. The value last persisted by matches is read
            // back, or null if none was saved.
            if (ConnectivityHelper.isTestMode()) {
                this.extraInfo = SharedPrefsStore.getString(NetworkInfoHandler.decodeString(0, '\uc5c0', 11).intern(), null);
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) SmiManager.getInstance().getContext().getSystemService(
                        NetworkInfoHandler.decodeString(115, '\udf3c', 12).intern());
                // Without a ConnectivityManager, extraInfo stays null.
                if (connectivityManager == null) {
                    NetworkInfoHandler.decodeString(31, '\0', 23).intern();
                    NetworkInfoHandler.decodeString(127, '\0', 28).intern();
                } else {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Only a connected mobile network provides the extra info
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        this.extraInfo = activeNetworkInfo.getExtraInfo();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here is swallowed, leaving extraInfo at whatever it held, so
            // construction still completes.
            NetworkInfoHandler.decodeString(31, '\0', 23).intern();
            e.getMessage();
        }
    }

    // Decodes an obfuscated string from the encoded table
    private static String decodeString(int offset, char mask, int len) {
        // Builds a string of len characters from encodedChars starting at offset. In the branch
        // that advances i by one, each character is the table entry XORed with i times decodeKey
        // and with mask. The entry and exit counter updates feed the parity checks in matches.
        int entry = NetworkInfoHandler.flowState + 49;
        NetworkInfoHandler.flowStep = entry % 128;
        char[] decoded = new char[len];
        int i = 0;
        while (i < len) {
            int branch = NetworkInfoHandler.flowState + 89;
            NetworkInfoHandler.flowStep = branch % 128;
            if (branch % 2 != 0) {
                decoded[i] = (char) ((NetworkInfoHandler.encodedChars[offset * i] ^ i % NetworkInfoHandler.decodeKey) - mask);
                i += 41;
            } else {
                decoded[i] = (char) (NetworkInfoHandler.encodedChars[offset + i] ^ i * NetworkInfoHandler.decodeKey ^ mask);
                i++;
            }
        }
        String result = new String(decoded);
        int exit = NetworkInfoHandler.flowStep + 105;
        NetworkInfoHandler.flowState = exit % 128;
        if (exit % 2 != 0) {
            return result;
        }
        try {
            int n = 35 / 0;
            return result;
        }
        catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public final boolean matches(Intent intent) {
        int entry = NetworkInfoHandler.flowStep + 65;
        NetworkInfoHandler.flowState = entry % 128;
        // A null extras bundle leaves newExtraInfo null, so the method returns false without
        // touching the cache.
        Bundle extras = intent.getExtras();
        String newExtraInfo = null;
        boolean changed = true;
        if (extras != null) {
            int branch = NetworkInfoHandler.flowStep + 75;
            NetworkInfoHandler.flowState = branch % 128;
            boolean hasNetworkInfo;
            if (branch % 2 != 0) {
                hasNetworkInfo = extras.containsKey(NetworkInfoHandler.decodeString(11, '\ucd75', 11).intern());
            } else {
                hasNetworkInfo = extras.containsKey(NetworkInfoHandler.decodeString(27, '\ucd75', 2).intern());
            }
            // A parcelled NetworkInfo takes priority, and the plain string extra is consulted only
            // when that key is absent.
            if (hasNetworkInfo) {
                NetworkInfo networkInfo = (NetworkInfo) extras.getParcelable(NetworkInfoHandler.decodeString(11, '\ucd75', 11).intern());
                NetworkInfoHandler.decodeString(31, '\0', 23).intern();
                NetworkInfoHandler.decodeString(97, '\0', 8).intern();
                // A NetworkInfo in any state other than CONNECTED yields no new value, so a
                // disconnect never clears the cached value.
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    newExtraInfo = networkInfo.getExtraInfo();
                    int connected = NetworkInfoHandler.flowStep + 109;
                    NetworkInfoHandler.flowState = connected % 128;
                }
            } else if (extras.containsKey(NetworkInfoHandler.decodeString(22, '\uc3c4', 9).intern())) {
                newExtraInfo = extras.getString(NetworkInfoHandler.decodeString(22, '\uc3c4', 9).intern(), null);
            }
        }
        NetworkInfoHandler.decodeString(31, '\0', 23).intern();
        NetworkInfoHandler.decodeString(105, '\ud942', 10).intern();
        // Null and empty values count as no change. A value equal to the cache ignoring case, for
        // example a cached "internet" and a new "INTERNET", also returns false and is not stored.
        if (newExtraInfo != null && !newExtraInfo.isEmpty()) {
            if (this.extraInfo == null || !this.extraInfo.equalsIgnoreCase(newExtraInfo)) {
                this.extraInfo = newExtraInfo;
                // Persisting under the constructor's key lets a later test-mode instance start
                // from this value.
                SharedPrefsStore.putString(NetworkInfoHandler.decodeString(0, '\uc5c0', 11).intern(), newExtraInfo);
            } else {
                changed = false;
            }
        } else {
            changed = false;
        }
        NetworkInfoHandler.decodeString(31, '\0', 23).intern();
        NetworkInfoHandler.decodeString(54, '\u4cb4', 31).intern();
        NetworkInfoHandler.decodeString(85, '\0', 12).intern();
        return changed;
    }
}
