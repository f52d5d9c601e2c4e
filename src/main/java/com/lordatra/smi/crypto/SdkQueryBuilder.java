package com.lordatra.smi.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class SdkQueryBuilder {

    private static char[] keyChars = {};
    private static long xorKey = 7400181380205217399L;

    private static String decodeChars(int length, char obfSeed, int arrayOffset) {
        char[] decodedChars = new char[length];
        for (int i = 0; i < length; i++) {
            // Decode character by reversing obfuscation
            decodedChars[i] = (char)(keyChars[arrayOffset + i] ^ (i * xorKey) ^ obfSeed);
        }
        return new String(decodedChars);
    }

    // Appends the URL-encoded SDK, OS, app and platform parameters to the given prefix
    private String buildQuery(String data) {
        String query = "";
        String queryPart = decodeChars(1, '\uF275', 34).intern();

        if(data == null || data.isEmpty()){
            return query;
        }

        try {
            // Get package info for version
            Context context = SmiManager.getInstance().getContext();
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String versionName = "";
            if (pInfo != null) {
                versionName = pInfo.versionName;
            }

            // SDK key, OS version, app version
            String authKey = decodeChars(13, '\0', 21).intern() + queryPart + SmiIntentService.getSdkKey()
                    + decodeChars(1, '\0', 11).intern() + decodeChars(9, '\u4DB7', 35).intern()
                    + queryPart + Constants.Tokens.token + Build.VERSION.RELEASE
                    + decodeChars(1, '\0', 11).intern() + decodeChars(9, '\uA0ED', 44).intern() + queryPart + versionName + decodeChars(1, '\0', 11).intern();

            // Platform-specific
            String platformInfo;
            if(type == ServerConfig.Status.PRIMARY) {
                platformInfo = decodeChars(11, '\0', 0).intern() + DeviceInfoCollector.appVersion + decodeChars(1, '\0', 11).intern();
            } else if(type == ServerConfig.Status.SECONDARY) {
                platformInfo = decodeChars(11, '\0', 0).intern() + DeviceInfoCollector.appVersion + decodeChars(5, '\0', 12).intern() + DeviceInfoCollector.appVersion + decodeChars(1, '\0', 11).intern();
            } else {
                platformInfo = decodeChars(4, '\0', 17).intern() + DeviceInfoCollector.appVersion + decodeChars(1, '\0', 11).intern();
            }

            // Build param string
            String paramString = authKey + platformInfo + decodeChars(6, '\u5136', 53).intern()
                    + queryPart + SmiManager.getInstance().getPackageName() + decodeChars(1, '\0', 11).intern()
                    + decodeChars(15, '\0', 59).intern() + queryPart + decodeChars(17, '\0', 74).intern();

            // URL encode params
            query = URLEncoder.encode(paramString, decodeChars(5, '\uFE5C', 91).intern());

        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
            Log.i(decodeChars(20, '\u62E2', 96).intern(), decodeChars(52, '\0', 116).intern() + e);
        }
        // Prepend the given prefix, also when encoding failed
        query = data + query;
        return query;
    }

    private boolean enabled;
    private String query;
    private ServerConfig.Status type;

    public SdkQueryBuilder(boolean enabled, String data, ServerConfig.Status type) {
        super();
        this.enabled = enabled;
        this.type = type;
        this.query = buildQuery(data);
    }

    public final boolean isReady() {
        return enabled;
    }

    public final String getValue() {
        return query;
    }
}
