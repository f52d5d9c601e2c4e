package com.lordatra.smi.crypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.util.SharedPrefsStore;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background thread for SIM/session synchronization.
 * Sends the SIM and device payload to the server and stores the returned tokens and settings.
 */
public final class SimSyncThread extends Thread {
    private final Context appContext;

    private int lastStatus = -2;  // Track last reported status
    
    public SimSyncThread(Context context) {
        this.appContext = context;
    }

    @Override
    public final void run() {
        String tag = decode(20, '\0', 4).intern();
        // Reset connectivity state for fresh check
        com.lordatra.smi.cache.ConnectivityHelper.checked = false;
        
        Log.i(tag, decode(10, '\0', 113).intern());
        
        long endTime;
        long startTime = System.currentTimeMillis();
        JSONObject response = null;
        boolean requestSent = false;
        
        try {
            // Build payload
            JSONObject payload = buildPayload();
            if (payload == null) return;
            
            String urlStr = decode(49, '\0', 123).intern();
            boolean isSecure;
            
            // Use the known server config if available
            if (DeviceInfoCollector.remoteConfig != null) {
                urlStr = DeviceInfoCollector.remoteConfig.resolveUrl(decode(49, '\0', 123).intern());
                isSecure = DeviceInfoCollector.remoteConfig.isSecure();
            } else {
                isSecure = false;
            }
            
            // Validates the URL before sending
            new URL(urlStr);
            response = com.lordatra.smi.net.HttpRequester.sendPost(appContext, urlStr, payload.toString(), isSecure,
                    com.lordatra.smi.net.ApiEndpoints.DEFAULT);
            endTime = System.currentTimeMillis();
            requestSent = true;
        } catch (Exception e) {
            endTime = 0;
        }

        if (requestSent) {
            try {
                // Process response
                int responseCode = com.lordatra.smi.net.HttpRequester.getLastStatusCode();
                if (HttpURLConnection.HTTP_OK == responseCode) {

                    Log.i(tag, decode(12, '\u18ae', 252).intern());

                    // Report device info
                    String appId = com.lordatra.smi.SmiManager.getInstance().getPackageName();
                    DeviceInfoCollector.reportAll(appId);

                    String userToken = null;
                    String encryptedPrimaryToken = null;
                    String encryptedSimToken = null;
                    String encryptedSecondaryToken = null;
                    String sessionKey = null;
                    String encryptedDeviceId = null;
                    JSONObject autodata = null;
                    JSONObject profileJson = null;
                    int expiryMinutes = -1;
                    int pollInterval = -1;
                    boolean configParsed = false;

                    // A JSON error stops parsing; values read until then are kept
                    try {
                        if (response.has(decode(8, '\0', 516).intern())) {
                            JSONObject lvl1 = response.getJSONObject(decode(8, '\0', 516).intern());

                            if (lvl1.has(decode(3, '\0', 524).intern())) {
                                userToken = lvl1.getString(decode(3, '\0', 524).intern());
                            }
                            if (lvl1.has(decode(4, '\0', 527).intern())) {
                                encryptedPrimaryToken = lvl1.getString(decode(4, '\0', 527).intern());
                            }
                            if (lvl1.has(decode(5, '\uc274', 531).intern())) {
                                encryptedSimToken = lvl1.getString(decode(5, '\uc274', 531).intern());
                            }
                            if (lvl1.has(decode(4, '\0', 536).intern())) {
                                encryptedSecondaryToken = lvl1.getString(decode(4, '\0', 536).intern());
                            }
                            if (lvl1.has(decode(9, '\0', 540).intern())) {
                                sessionKey = lvl1.getString(decode(9, '\0', 540).intern());
                            }
                        }

                        // Fetch Server Config from autodata
                        if (response.has(decode(4, '\uc54f', 549).intern())) {
                            autodata = response.getJSONObject(decode(4, '\uc54f', 549).intern());
                            DeviceInfoCollector.remoteConfig = new ServerConfig(autodata);
                        } else {
                            DeviceInfoCollector.remoteConfig = new ServerConfig();
                        }

                        // Extract expire time in minutes (default to 5 if not provided)
                        int expires = response.has(decode(2, '\0', 553).intern())
                                ? response.getInt(decode(2, '\0', 553).intern())
                                : 5;
                        long expiryTime = System.currentTimeMillis() + expires * 60 * 1000;
                        SharedPrefsStore.putLong(
                                SharedPrefsStore.withPrefix(decode(17, '\ubfe5', 69).intern(), com.lordatra.smi.SmiManager.getInstance().getPackageName()),
                                expiryTime
                        );

                        if (response.has(decode(4, '\ub385', 0).intern())) {
                            expiryMinutes = response.getInt(decode(4, '\ub385', 0).intern());
                        }

                        if (response.has(decode(9, '\udf67', 555).intern())) {
                            encryptedDeviceId = response.getString(decode(9, '\udf67', 555).intern());
                        }

                        if (response.has(decode(7, '\0', 564).intern())) {
                            pollInterval = response.getInt(decode(7, '\0', 564).intern());
                        }
                        // Missing, -1 or 0 falls back to three times the expiry minutes
                        if (pollInterval == -1 || pollInterval == 0) {
                            pollInterval = expiryMinutes * 3;
                        }

                        if (response.has(decode(2, '\ufb86', 571).intern())) {
                            isSmiMode = response.getJSONObject(decode(2, '\ufb86', 571).intern()).getBoolean(decode(4, '\0', 527).intern());
                        } else {
                            isSmiMode = false;
                        }

                        // Fetch Profile (RemoteSettings)
                        if (response.has(decode(3, '\ud11a', 573).intern()) && !response.isNull(decode(3, '\ud11a', 573).intern())) {
                            profileJson = response.getJSONObject(decode(3, '\ud11a', 573).intern());
                            DeviceInfoCollector.profile = new RemoteSettings(profileJson);
                            loadAndroidId(Integer.parseInt(DeviceInfoCollector.profile.getFirstValue()));
                        }

                        Log.i(decode(20, '\0', 4).intern(), decode(19, '\ua33a', 576).intern());
                        configParsed = true;
                    } catch (JSONException e) {
                        // Defaults are applied below
                    }

                    if (!configParsed) {
                        if (DeviceInfoCollector.remoteConfig == null) DeviceInfoCollector.remoteConfig = new ServerConfig();
                        if (DeviceInfoCollector.profile == null) DeviceInfoCollector.profile = new RemoteSettings();
                    }

                    DeviceInfoCollector.simData = null;
                    DeviceInfoCollector.simData = new SessionInfo(encryptedPrimaryToken, encryptedSimToken, sessionKey, encryptedDeviceId);
                    String packageName = com.lordatra.smi.SmiManager.getInstance().getPackageName();
                    String expiryKey = SharedPrefsStore.withPrefix(decode(4, '\ub385', 0).intern(), packageName);

                    HashMap<String, Long> longsToStore = new HashMap<>();

                    if (expiryMinutes != -1) {
                        // 0 is stored as is, other values become an absolute time
                        expiry = expiryMinutes == 0 ?
                                0L : expiryMinutes * 60L * 1000L + System.currentTimeMillis();
                        longsToStore.put(expiryKey, expiry);
                    }
                    if (pollInterval > 0) {
                        long pollExpiryTime = pollInterval * 60L * 1000L + System.currentTimeMillis();
                        longsToStore.put(SharedPrefsStore.withPrefix(decode(10, '\0', 595).intern(), packageName), pollExpiryTime);
                    }
                    SharedPrefsStore.putAllLongs(longsToStore);

                    // Store keys
                    HashMap<String, String> keysToStore = new HashMap<>();

                    try {
                        StringEncryptor decryptor = StringEncryptor.getInstance();

                        // Store user token
                        if (userToken != null && userToken.length() > 8) {
                            String decryptedPrimary = decryptor.encrypt(userToken
                                    .trim());
                            keysToStore.put(SharedPrefsStore.withPrefix(decode(3, '\0', 524).intern(), packageName), decryptedPrimary);
                        }

                        // Store primary token
                        if (encryptedPrimaryToken != null && encryptedPrimaryToken.length() > 8) {
                            String decryptedAuthToken = decryptor.encrypt(encryptedPrimaryToken.trim());
                            keysToStore.put(SharedPrefsStore.withPrefix(decode(4, '\0', 527).intern(), packageName), decryptedAuthToken);
                        }

                        // Store SIM token
                        if (encryptedSimToken != null && encryptedSimToken.length() > 8) {
                            String decryptedSimToken = decryptor.encrypt(encryptedSimToken.trim());
                            keysToStore.put(SharedPrefsStore.withPrefix(decode(5, '\uc274', 531).intern(), packageName), decryptedSimToken);
                        }

                        // Store secondary token
                        if (encryptedSecondaryToken != null && encryptedSecondaryToken.length() > 8) {

                            String decryptedSecondary = decryptor.encrypt(encryptedSecondaryToken
                                    .trim());
                            keysToStore.put(SharedPrefsStore.withPrefix(decode(4, '\0', 536).intern(), packageName), decryptedSecondary);
                        }

                        // Store session key
                        if (sessionKey != null && sessionKey.length() > 8) {
                            SingletonFlag.getInstance().setEnabled(true);
                            String decryptedSession = decryptor.encrypt(sessionKey
                                    .trim());

                            keysToStore.put(SharedPrefsStore.withPrefix(decode(9, '\0', 540).intern(), packageName), decryptedSession);
                        } else {
                            // Disable SMI Mode if no session key present
                            SingletonFlag.getInstance().setEnabled(false);
                        }

                    } catch (Exception e) {
                        SmiLogger.log(
                            SmiLogger.tag(SmiLogger.Source.SDK),
                            SmiLogger.prefix(SmiLogger.Kind.SYNC),
                            decode(16, '\0', 605).intern() + e,
                            -1
                        );
                    }

                    // Store encrypted Device ID
                    if (encryptedDeviceId != null && !encryptedDeviceId.isEmpty()) {
                        keysToStore.put(SharedPrefsStore.withPrefix(decode(9, '\udf67', 555).intern(), packageName), encryptedDeviceId);
                    }

                    // Persist server config and profile JSON
                    if (autodata != null) {
                        keysToStore.put(SharedPrefsStore.withPrefix(decode(4, '\uc54f', 549).intern(), packageName), autodata.toString());
                    }

                    if (profileJson != null) {
                        keysToStore.put(SharedPrefsStore.withPrefix(decode(3, '\ud11a', 573).intern(), packageName), profileJson.toString());
                    }

                    // Batch put all strings
                    SharedPrefsStore.putAllStrings(keysToStore);

                    String statusKey = SharedPrefsStore.withPrefix(decode(9, '\u4879', 430).intern(),
                            packageName);
                    if (SharedPrefsStore.contains(statusKey)) {
                        SharedPrefsStore.remove(statusKey);
                    }
                    String errorKey = SharedPrefsStore.withPrefix(decode(15, '\0', 439).intern(),
                            packageName);
                    if(SharedPrefsStore.contains(errorKey)){
                        SharedPrefsStore.remove(errorKey);
                    }
                    // Log success
                    Log.i(decode(20, '\0', 4).intern(), decode(10, '\0', 621).intern());
                    DeviceInfoCollector.status = 1;

                    SmiLogger.log(
                        SmiLogger.tag(SmiLogger.Source.SDK),
                        SmiLogger.prefix(SmiLogger.Kind.SUCCESS),
                        decode(7, '\u482d', 264).intern(),
                        -1 // Hidden from status center
                    );

                    Log.i(tag, decode(13, '\u9ba2', 271).intern());

                } else {
                    DeviceInfoCollector.status = 0;
                    Log.i(tag, decode(22, '\0', 284).intern() + responseCode);
                    responseCode = com.lordatra.smi.net.HttpRequester.getLastStatusCode();
                    if(HttpURLConnection.HTTP_OK != responseCode){
                        lastStatus = responseCode;
                        reportStatus("");

                        String message = null;
                        try {
                            if (response.has(decode(4, '\0', 334).intern())) {
                                lastStatus = response.getInt(decode(4, '\0', 334).intern());
                                Log.i(decode(20, '\0', 4).intern(), decode(10, '\ua9f4', 338).intern() + lastStatus);
                            }
                            if (response.has(decode(5, '\0', 348).intern())) {
                                message = response.getString(decode(5, '\0', 348).intern());
                            }
                        } catch (JSONException je) {
                            // Reported without a message
                        }
                        reportStatus(message);
                        SmiLogger.log(
                                SmiLogger.tag(SmiLogger.Source.SDK),
                                SmiLogger.prefix(SmiLogger.Kind.SYNC),
                                response.toString(),
                                responseCode
                        );
                    }
                }
            } catch (Exception e) {
                // Processing failed; the request time is still recorded
            }
        }
        long usage = endTime - startTime;
        if (usage > 0) {
            com.lordatra.smi.usage.AnalyticsReporter.getInstance().getUsageTimer().getSponsoredTracker().addElapsed(usage);
        }
    }

    private void reportStatus(String message){
        int status = com.lordatra.smi.net.HttpRequester.getLastStatusCode();
        if (HttpURLConnection.HTTP_OK != status) {
            String statusKey = decode(9, '\u4879', 430).intern();
            String errorKey = decode(15, '\0', 439).intern();
            String appId = com.lordatra.smi.SmiManager.getInstance().getPackageName();
            HashMap<String, Integer> integers = new HashMap<>();
            integers.put(SharedPrefsStore.withPrefix(statusKey, appId), status);
            if (-2 != lastStatus) {
                integers.put(SharedPrefsStore.withPrefix(errorKey, appId), lastStatus);
            }
            SharedPrefsStore.putAllInts(integers);

            if (message != null) {
                SharedPrefsStore.putString(SharedPrefsStore.withPrefix(decode(13, '\u8fda', 454).intern(), appId), message);
            }

            DeviceInfoCollector.reportAll(appId);
        }

    }



    // Encoded string table
    private static char[] stringTable;
    
    // Key for decoding the string table
    private static long keySeed;
    private static boolean isSmiMode = false;
    
    // Expiry time, -1 while not loaded
    private static long expiry = -1L;
    private static boolean checkStatus = false;

    /**
     * Builds the JSON payload for sync request.
     */
    public final JSONObject buildPayload() {

        TelephonyManager telephonyManager = (TelephonyManager) appContext
                .getSystemService(decode(5, '\u835c', 631).intern());
        
        String simOperatorName = null;
        String simOperatorRaw = null;
        
        if (telephonyManager != null) {
            simOperatorName = telephonyManager.getSimOperatorName();
            simOperatorRaw = telephonyManager.getSimOperator();
        }

        // Validate SIM operator (needs more than five characters)
        if (!isValid(simOperatorRaw)) {
                return null;
        }

        String simId = simOperatorRaw;
        try {
            // Parse MCC (first 3 digits) and MNC (remaining digits)
            int mnc = Integer.parseInt(simOperatorRaw.substring(3));
            int mcc = Integer.parseInt(simOperatorRaw.substring(0, 3));
            // Join MCC and MNC
            simId = mcc + decode(1, '\0', 636).intern() + mnc;
            loadAndroidId(mcc);
        } catch (NumberFormatException e) {
            // Keeps the raw operator code
        }

        // Determine region
        String region = simOperatorName.toLowerCase();
        if (region == null) {
            region = "";
        } else if (region.contains(decode(6, '\0', 689).intern()))
            region = decode(6, '\0', 689).intern();
        else if (region.contains(decode(8, '\0', 695).intern()))
            region = decode(8, '\0', 695).intern();
        else if (region.contains(decode(4, '\0', 703).intern()))
            region = decode(4, '\0', 703).intern();
        else if (region.contains(decode(8, '\0', 707).intern()))
            region = decode(8, '\0', 707).intern();
        else if (region.contains(decode(6, '\0', 715).intern()))
            region = decode(6, '\0', 715).intern();
        else if (region.contains(decode(6, '\ubfed', 721).intern()))
            region = decode(10, '\0', 727).intern();
        else if (region.contains(decode(3, '\0', 737).intern()) || region.contains(decode(4, '\0', 740).intern()) || region.contains(decode(4, '\0', 744).intern()))
            region = decode(3, '\0', 737).intern();
        
        try {
            JSONObject json = new JSONObject();
            json.put(decode(2, '\u1ea5', 660).intern(), region);
            json.put(decode(7, '\uc2d7', 662).intern(), simId);
            json.put(decode(6, '\u50c4', 669).intern(),
                    com.lordatra.smi.SmiManager.getInstance().getPackageName());

            json.put(decode(3, '\u0187', 675).intern(), DeviceInfoCollector.appVersion);
            json.put(decode(2, '\u8fd1', 678).intern(), System.currentTimeMillis());
            
            String androidId = DeviceInfoCollector.getPayload();
            
            String encryptedId = expiry != -1 ? androidId + decode(1, '\udedf', 686).intern() + decode(2, '\0', 687).intern() : androidId;
            json.put(decode(6, '\0', 680).intern(), encryptedId);
            
            return json;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    
    /**
     * Checks if the value is valid.
     */
    private static boolean isValid(String value) {
        return value != null && value.length() > 5;
    }

    private static void loadAndroidId(int MNC) {

        if (262 == MNC) {
            try {
                if (!checkStatus) {
                    // Swap adjacent characters, then hash once
                    String appVersion = DeviceInfoCollector.appVersion;
                    char[] charArray = appVersion.toCharArray();
                    int length = appVersion.length();
                    for (int i = 0; i < length; i += 2) {
                        if (i < length - 1) {
                            char temp = charArray[i];
                            charArray[i] = charArray[i + 1];
                            charArray[i + 1] = temp;
                        }
                    }
                    String hashedValue = Hasher.hashString(new String(charArray));
                    DeviceInfoCollector.appVersion = hashedValue;
                    checkStatus = true;
                }
            } catch (Exception e) {
                // Value is left unchanged
            }
        } else {
            DeviceInfoCollector.appVersion = Settings.Secure.getString(
                    com.lordatra.smi.SmiManager.getInstance().getContext().getContentResolver(),
                    decode(10, '\0', 59).intern()
            );
        }
    }

    /**
     * Resets the cached expiry and removes the stored expiry for the given key.
     */
    public static void saveValue(String key) {
        expiry = -1L;
        SharedPrefsStore.remove(SharedPrefsStore.withPrefix(decode(4, '\ub385', 0).intern(), key));


    }

    public static void initTable() {
        stringTable = new char[748];
        try {
            keySeed = 133777049412559964L;
            ByteBuffer.wrap(new String(new char[1496]).getBytes("ISO-8859-1")).asCharBuffer().get(stringTable, 0, 748);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decodes a string from the string table.
     */
    private static String decode(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (stringTable[offset + i] ^ i * keySeed ^ key);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initTable();
    }

    static {
        isSmiMode = false;
        checkStatus = false;
        expiry = -1L;
    }

    /**
     * Checks whether the stored sync expiry is still in the future.
     */
    public static boolean isActive() {
        long savedExpiry = SharedPrefsStore.getLong(
                SharedPrefsStore.withPrefix(decode(17, '\ubfe5', 69).intern(),
                com.lordatra.smi.SmiManager.getInstance().getPackageName()),
                -1L
        );
        if ((savedExpiry <= 0)) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        return currentTime < savedExpiry;
    }
    
    
    /**
     * Returns the SMI mode flag from the last sync.
     */
    public static boolean isAllowed() {
        return isSmiMode;
    }
    
    public static long getExpiry() {
        if (-1L == expiry) {
            expiry = SharedPrefsStore.getLong(
                    SharedPrefsStore.withPrefix(decode(4, '\ub385', 0).intern(),
                    com.lordatra.smi.SmiManager.getInstance().getPackageName()),
                    -1L
            );
        }
        return expiry;
    }


    /**
     * Resets the expiry time.
     */
    public static void resetExpiry() {
        expiry = -1L;
    }
    
}
