package com.lordatra.smi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LastLocationProvider {
    private static char[] encodedChars;
    private static int guardCounter;
    private static long decodeKey;
    private static boolean primaryProviderEnabled;
    private static boolean secondaryProviderEnabled;
    private static int guardState;

    static {
        guardState = 1;
        initDecoder();
        decode(238, '\u9273', 6).intern();
        primaryProviderEnabled = false;
        secondaryProviderEnabled = false;
        int next = guardCounter + 105;
        guardState = next % 128;
    }

    private static String decode(int offset, char mask, int length) {
        int next = guardCounter + 121;
        guardState = next % 128;
        char[] chars;
        int index;
        if (next % 2 != 0) {
            chars = new char[length];
            index = 0;
        } else {
            chars = new char[length];
            index = 1;
        }
        for (; index < length; index++) {
            int step = guardCounter + 125;
            guardState = step % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(chars);
    }

    public static void initDecoder() {
        decodeKey = 7055083975051971675L;
        encodedChars = new char[]{};
    }

    @SuppressLint(value={"MissingPermission"})
    public static SmiLocation getLastLocation(Context context) {
        if (context == null) return null;
        LocationManager locationManager;
        try {
            locationManager = (LocationManager) context.getSystemService(decode(0, '\u0000', 8).intern());
        }
        catch (Exception exception) {
            decode(8, '\u0000', 41).intern();
            return null;
        }
        try {
            primaryProviderEnabled = locationManager.isProviderEnabled(decode(49, '\u0000', 3).intern());
        }
        catch (Exception exception) {
            decode(52, '\u0000', 30).intern();
        }
        try {
            secondaryProviderEnabled = locationManager.isProviderEnabled(decode(82, '\ub295', 7).intern());
        }
        catch (Exception exception) {
            decode(89, '\u0000', 36).intern();
            if (!primaryProviderEnabled && !secondaryProviderEnabled) {
                int next = guardState + 91;
                guardCounter = next % 128;
                if (next % 2 == 0) {
                    return null;
                }
                throw null;
            }
        }
        Location location;
        if (primaryProviderEnabled) {
            try {
                location = locationManager.getLastKnownLocation(decode(49, '\u0000', 3).intern());
            }
            catch (Exception exception) {
                decode(125, '\uedd2', 29).intern();
                location = null;
            }
        } else {
            location = null;
        }
        Location secondaryLocation;
        if (secondaryProviderEnabled) {
            try {
                secondaryLocation = locationManager.getLastKnownLocation(decode(82, '\ub295', 7).intern());
            }
            catch (Exception exception) {
                decode(154, '\u0000', 33).intern();
                secondaryLocation = null;
            }
        } else {
            secondaryLocation = null;
        }
        // Prefer the fix with the smaller accuracy radius when both providers have one.
        if (location != null) {
            int next = guardState + 13;
            guardCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            if (secondaryLocation != null && location.getAccuracy() > secondaryLocation.getAccuracy()) {
                location = secondaryLocation;
            }
        } else {
            location = secondaryLocation;
        }
        int offset;
        char mask;
        int length;
        if (location != null) {
            int next = guardState + 91;
            guardCounter = next % 128;
            offset = 187;
            mask = '\u8775';
            length = 17;
            try {
                SmiLocation smiLocation = SmiLocation.getInstance();
                smiLocation.setLatitude(location.getLatitude());
                smiLocation.setLongitude(location.getLongitude());
                return smiLocation;
            }
            catch (Exception exception) {
            }
        } else {
            offset = 204;
            mask = '\u2f4a';
            length = 34;
        }
        decode(offset, mask, length).intern();
        return null;
    }
}
