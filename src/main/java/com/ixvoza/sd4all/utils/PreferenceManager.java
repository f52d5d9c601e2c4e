/*
 * Wraps one SharedPreferences file, opened through the application context, with typed setters and
 * getters keyed by the constants below. Each getInstance call builds a new wrapper with its own
 * editor, but all wrappers read and write the same file, so a value set through one is visible
 * through another. Setters call commit, which writes to storage before returning.
 */
package com.ixvoza.sd4all.utils;

import android.content.SharedPreferences;

import com.ixvoza.sd4all.SDAllApplication;

public class PreferenceManager {
    /**
     * These strings are the stored keys; renaming one leaves values saved under the old key
     * unreachable.
     */
    public static final String KEY_USER_RA = "student_ra";
    public static final String KEY_PARENT_APP_ID = "parent_app_id";
    public static final String KEY_USER_NAME = "user_name";

    public static final String KEY_USER_SELECTED_ORG = "userSelectedOrg";
    public static final String KEY_DAILY_COUNT = "daily_student";
    public static final String KEY_MONTHLY_COUNT = "monthly_student";
    public static final String KEY_USER_LOGGEDIN = "userLoggedIn";
    public static final String KEY_FIRST_LAUNCH = "firstLaunch";
    public static final String KEY_IS_SHOW_VPN_CONN_INFO = "isVPNinfoShown";
    public static final String KEY_SD_STATUS = "sd_status";
    public static final String KEY_USER_PASSWORD_CHANGED = "user_password_changed";

    private static final String PREFER_NAME = "SDallpref";
    private SharedPreferences pref;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is private to this app.
     */
    private int PRIVATE_MODE = 0;
    private SharedPreferences.Editor editor;

    private PreferenceManager() {
        pref = SDAllApplication.getContext().getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static PreferenceManager getInstance(){
        return new PreferenceManager();
    }

    public void setBoolean(String key, boolean value){
        editor.putBoolean(key, value).commit();
    }

    public void setString(String key, String value){
        editor.putString(key, value).commit();
    }

    public void setInt(String key, int value){
        editor.putInt(key, value).commit();
    }

    /**
     * putLong unboxes the Long, so a null value throws NullPointerException.
     */
    public void setLong(String key, Long value){
        editor.putLong(key, value).commit();
    }

    /**
     * Returns a boxed Boolean, which is never null because a default is always supplied.
     */
    public Boolean getBoolean(String key, boolean defaultValue){
        return pref.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue){
        return pref.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue){
        return pref.getInt(key, defaultValue);
    }

    /**
     * An absent key reads as 0.
     */
    public long getLong(String key){
        return pref.getLong(key, 0);
    }
}
