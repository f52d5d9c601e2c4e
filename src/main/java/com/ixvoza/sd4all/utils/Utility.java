/*
 * Static helpers for email domains, password and input checks, identifiers and timestamps. The
 * organization, user name and parent app id are read fresh from PreferenceManager on each call,
 * while the asset and child app ids live only in static fields for the life of the process. The
 * time helpers format the current instant and return null if formatting throws.
 */
package com.ixvoza.sd4all.utils;

import android.provider.Settings;

import com.ixvoza.sd4all.SDAllApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    private static String assetId = "";
    private static String childAppId = "";

    /**
     * Builds a new one-element list on each call, so callers may change it without affecting
     * others.
     */
    public static List<String> getEmailDomains() {
        List<String> esList = new ArrayList<>();
        esList.add("students.example");
        return esList;
    }

    public static String getEmailDomain() {
        return "provider.example";
    }

    /**
     * True when the string has at least one ASCII letter: "1234a" gives true and "1234" false.
     * Since . does not match line breaks, "12" followed by a newline and "a" gives false, and null
     * input throws.
     */
    public static boolean isAtleastOneChar(String password) {
        String regex = "^.*[a-zA-Z]+.*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    public static boolean isAlphaNumericString(String input) {
        // Accepts only ASCII letters and digits, and the * lets an empty string pass: "ab12" is
        // true, while "ab-1" and accented letters are false.
        String regex = "^[a-zA-Z0-9]*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    public static String getUniversityName(){
        return PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_SELECTED_ORG, "");
    }

    public static String getUserName(){
        return PreferenceManager.getInstance().getString(PreferenceManager.KEY_USER_NAME, "");
    }

    /**
     * Held only in memory, so after a process restart getAssetId returns the initial empty value
     * until this is called again.
     */
    public static void setAssetId(String id){
        assetId = id;
    }

    public static String getAssetId(){
        return assetId;
    }

    public static void setChildAppId(String id){
        childAppId = id;
    }

    public static String getChildAppId(){
        return childAppId;
    }

    public static String getParentAppId(){
        // Falls back to this app's own package name when no parent app id has been stored.
        return PreferenceManager.getInstance().getString(PreferenceManager.KEY_PARENT_APP_ID, SDAllApplication.getContext().getPackageName());
    }

    public static String getDeviceId(){
        return Settings.Secure.getString(SDAllApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalTime(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUTCTime(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // The offset suffix is always +0000, since this ID yields GMT and an unrecognized ID
            // also falls back to GMT.
            sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
            return sdf.format(Calendar.getInstance().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getTimeZone(){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            // The returned text comes only from this formatter, with the default zone and locale,
            // so the result is just the offset, for example "-0300" for a zone three hours behind
            // UTC.
            SimpleDateFormat sdf1 = new SimpleDateFormat("Z");
            return sdf1.format(Calendar.getInstance().getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
