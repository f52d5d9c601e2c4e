package com.lordatra.smi.crypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectionProbe;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.util.SharedPrefsStore;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orchestrator thread: initialises help state, reads SIM details and
 * invokes the private sync threads when needed.
 */
public final class DeviceInfoCollector extends Thread {
    private static char[] decodeTable;

    // flowCounter and flowSeed drive the parity checks spread through this class
    private static int flowCounter;

    private static long decodeKey;

    private static boolean simReady;

    private static boolean dataAllowed;

    public static ServerConfig remoteConfig;

    public static RemoteSettings profile;

    public static SessionInfo simData;

    public static int status;

    public static String appVersion;

    private static String payload;

    private static int flowSeed;

    private String simOperator = null;

    private boolean skipUpdate = false;

    private final Context context;

    static {
        flowSeed = 1;
        initDecodeTable();
        simReady = false;
        dataAllowed = true;
        remoteConfig = null;
        profile = null;
        simData = null;
        status = 1;
        appVersion = Settings.Secure.getString(
                SmiManager.getInstance().getContext().getContentResolver(),
                decode(10, '\u886a', 929).intern());
        payload = decode(2, '\0', 939).intern();
        int i = flowCounter + 95;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
    }

    /*
     *	<h1>Gather Info from SIM and check pending update</h1>
     *	<p>
     *	Attempt to read info from SIM card and create a value 
     *	then check if the SIM update to server was success
     */
    public DeviceInfoCollector(final Context context) {
        this.context = context;
    }

    public static void setDataAllowed(boolean dataAllowed) {
        int i = flowCounter + 37;
        int next = i % 128;
        flowSeed = next;
        int mark = i % 2 == 0 ? 16 : 65;
        DeviceInfoCollector.dataAllowed = dataAllowed;
        if (mark == 65) {
            next += 59;
            flowCounter = next % 128;
            if (next % 2 == 0) {
                return;
            }
            throw null;
        }
        throw null;
    }

    public static boolean isSimReady() {
        int i = flowSeed + 103;
        int next = i % 128;
        flowCounter = next;
        boolean ready;
        if (i % 2 == 0) {
            ready = simReady;
        } else {
            ready = simReady;
            int trap = 58 / 0;
        }
        next += 101;
        flowSeed = next % 128;
        return ready;
    }

    public static String getProfileId() {
        int i = flowSeed + 17;
        flowCounter = i % 128;
        String id;
        if (i % 2 == 0) {
            id = profile.getSecondValue();
        } else {
            id = profile.getSecondValue();
            int trap = 9 / 0;
        }
        int j = flowSeed + 65;
        flowCounter = j % 128;
        if (j % 2 == 0) {
            return id;
        }
        throw null;
    }

    private static String decode(int length, char key, int offset) {
        int i = flowSeed + 39;
        flowCounter = i % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (decodeTable[offset + index] ^ index * decodeKey ^ key);
            index++;
            int j = flowSeed + 75;
            flowCounter = j % 128;
        }
        String result = new String(chars);
        int k = flowSeed + 73;
        flowCounter = k % 128;
        if (k % 2 == 0) {
            return result;
        }
        throw null;
    }

    public static void reportAll(String packageName) {
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(SharedPrefsStore.withPrefix(decode(3, '\0', 288).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(4, '\ub631', 291).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(5, '\udc8e', 295).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(4, '\u2299', 300).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(9, '\ude6b', 308).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(4, '\0', 398).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(3, '\0', 419).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(10, '\0', 619).intern(), packageName));
        keys.add(SharedPrefsStore.withPrefix(decode(17, '\u7540', 629).intern(), packageName));

        SharedPrefsStore.removeAll(keys);
        SimSyncThread.saveValue(packageName);
        int i = flowCounter + 57;
        flowSeed = i % 128;
    }

    static public void setSimReady(boolean simReady) {
        int current = flowCounter;
        int i = current + 31;
        flowSeed = i % 128;
        DeviceInfoCollector.simReady = simReady;
        int j = current + 13;
        flowSeed = j % 128;
    }

    public static boolean canReport() {
        int i = flowSeed + 61;
        flowCounter = i % 128;
        // without session data or a usable remote config there is nothing to report
        if (!hasProfileData()) {
            int j = flowSeed + 109;
            flowCounter = j % 128;
            if (j % 2 != 0) {
                hasRemoteConfig();
                throw null;
            }
            if (!hasRemoteConfig()) {
                return false;
            }
        }
        int k = flowSeed + 31;
        flowCounter = k % 128;
        return true;
    }

    /**
     * Reads the SIM card details using android APIs.
     *
     * @return true if a previously cached SIM operator differs from the
     * current one
     * @throws Exception if the telephony service is not available
     */
    private boolean readSimInfo() throws Exception {
        int i = flowCounter + 15;
        flowSeed = i % 128;
        final TelephonyManager telephonyManager;
        boolean sendSimData;
        if (i % 2 == 0) {
            telephonyManager = (TelephonyManager) context.getSystemService(decode(5, '\u69ee', 21121).intern());
            sendSimData = true;
        } else {
            telephonyManager = (TelephonyManager) context.getSystemService(decode(5, '\u69ee', 646).intern());
            sendSimData = false;
        }
        if (telephonyManager != null) {
            Constants.prefix = simOperator = telephonyManager.getSimOperator();
            Constants.suffix = telephonyManager.getSimOperatorName();

            final String storedSimOperator = SharedPrefsStore.getString(decode(7, '\u8e76', 682).intern(), "");
            if (!storedSimOperator.equals(simOperator)) {
                // only a replaced SIM counts, not the first one stored
                if (!storedSimOperator.isEmpty()) sendSimData = true;

                SharedPrefsStore.putString(decode(7, '\u8e76', 682).intern(), simOperator);
            }

            decode(21, '\0', 0).intern();
            decode(17, '\u3d75', 689).intern();
            int j = flowCounter + 83;
            flowSeed = j % 128;

            return sendSimData;
        } else {
            throw new Exception(decode(31, '\ub626', 651).intern());
        }
    }

    /**
     * Loads the cached session data and configuration from storage and
     * decrypts the stored values.
     *
     * @return false if the cached data has expired or no expiry is stored
     */
    private boolean loadConfig() {
        if (ConnectivityHelper.checkPending) {
            int i = flowSeed + 61;
            flowCounter = i % 128;
        }
        long expiry = SimSyncThread.getExpiry();
        boolean loaded;
        if (-1L != expiry) {
            int i = flowCounter + 107;
            flowSeed = i % 128;
            if (0L == expiry || System.currentTimeMillis() < expiry) {
                if (simData == null) {
                    // read the cached values from storage
                    try {
                        StringEncryptor enc = StringEncryptor.getInstance();
                        String cache_key = SmiManager.getInstance().getPackageName();

                        String secure_key = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(3, '\0', 288).intern(), cache_key), null);
                        String authToken = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(4, '\ub631', 291).intern(), cache_key), null);
                        String apikey = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(5, '\udc8e', 295).intern(), cache_key), null);
                        String imsi = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(4, '\u2299', 300).intern(), cache_key), null);
                        String sim_operator = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(4, '\0', 304).intern(), cache_key), null);
                        String deviceId = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(9, '\ude6b', 308).intern(), cache_key), null);
                        SharedPrefsStore.getLong(SharedPrefsStore.withPrefix(decode(4, '\ubb88', 317).intern(), cache_key), -1L);
                        String plainValue = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(9, '\0', 321).intern(), cache_key), null);

                        if (secure_key != null) {
                            enc.decrypt(secure_key);
                        }
                        String auth2 = null;
                        if (authToken != null) {
                            auth2 = enc.decrypt(authToken);
                        }
                        String apikey2 = null;
                        if (apikey != null) {
                            int j = flowSeed + 45;
                            flowCounter = j % 128;
                            apikey2 = enc.decrypt(apikey);
                        }
                        if (imsi != null) {
                            enc.decrypt(imsi);
                        }
                        String sim_operator2 = null;
                        if (sim_operator != null) {
                            sim_operator2 = enc.decrypt(sim_operator);
                        }
                        String deviceId2 = null;
                        if (deviceId != null) {
                            deviceId2 = enc.decrypt(deviceId);
                            SingletonFlag.getInstance().setEnabled(true);
                        }
                        if (sim_operator2 != null && !sim_operator2.isEmpty()) {
                            int j = flowCounter + 117;
                            flowSeed = j % 128;
                            DeviceSyncThread.setCachedValue(sim_operator2);
                        }

                        decode(21, '\0', 0).intern();
                        decode(31, '\u06a8', 330).intern();
                        decode(9, '\ueea0', 361).intern();
                        decode(10, '\u1d49', 370).intern();
                        decode(9, '\0', 380).intern();
                        decode(9, '\0', 389).intern();

                        simData = new SessionInfo(auth2, apikey2, deviceId2, plainValue);
                        remoteConfig = new ServerConfig();
                        String key = SharedPrefsStore.withPrefix(decode(4, '\0', 398).intern(), cache_key);
                        if (SharedPrefsStore.contains(key)) {
                            String value = SharedPrefsStore.getString(key, null);
                            if (value != null) {
                                JSONObject config_info = new JSONObject(value);
                                try {
                                    remoteConfig = new ServerConfig(config_info);
                                } catch (JSONException e) {
                                    decode(21, '\0', 0).intern();
                                    decode(17, '\ue5cb', 402).intern();
                                }
                            }
                        }
                        profile = new RemoteSettings();
                        String _remoteConfig = SharedPrefsStore.withPrefix(decode(3, '\0', 419).intern(), cache_key);
                        if (SharedPrefsStore.contains(_remoteConfig)) {
                            int j = flowCounter + 111;
                            flowSeed = j % 128;
                            String value = SharedPrefsStore.getString(_remoteConfig, null);
                            if (value != null) {
                                JSONObject config_info = new JSONObject(value);
                                try {
                                    profile = new RemoteSettings(config_info);
                                } catch (JSONException e) {
                                    decode(21, '\0', 0).intern();
                                    decode(17, '\ue5cb', 402).intern();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (remoteConfig == null) {
                            remoteConfig = new ServerConfig();
                            int j = flowCounter + 87;
                            flowSeed = j % 128;
                        }
                        decode(21, '\0', 0).intern();
                        decode(10, '\0', 422).intern();
                    }
                }
                loaded = true;
            } else {
                status = 0;
                skipUpdate = true;
                loaded = false;
            }
        } else {
            status = 0;
            skipUpdate = true;
            loaded = false;
        }
        Log.i(decode(21, '\0', 0).intern(), decode(31, '\u57a3', 432).intern() + loaded);
        return loaded;
    }

    public static void setPayload(String payload) {
        int i = flowCounter + 125;
        flowSeed = i % 128;
        boolean even = i % 2 == 0;
        DeviceInfoCollector.payload = payload;
        int length;
        int offset;
        if (even) {
            decode(96, '\0', 1).intern();
            length = 75;
            offset = 108;
        } else {
            decode(21, '\0', 0).intern();
            length = 15;
            offset = 36;
        }
        decode(length, '\u585c', offset).intern();
        int j = flowSeed + 59;
        flowCounter = j % 128;
    }

    public static boolean isDataAllowed() {
        int i = flowCounter + 95;
        int next = flowSeed = i % 128;
        boolean allowed = dataAllowed;
        int j = next + 107;
        flowCounter = j % 128;
        return allowed;
    }

    /**
     * Checks for a pending upload and restores the cached value from storage
     * when it is missing.
     *
     * @return false if no upload is pending
     */
    private boolean checkPendingUpload() {
        int i = flowSeed + 123;
        flowCounter = i % 128;
        boolean defaultResult = i % 2 != 0;
        if (!SimSyncThread.isAllowed() && !skipUpdate) {
            boolean success = true;
            check:
            {
                if (SharedPrefsStore.contains(SharedPrefsStore.withPrefix(
                        decode(4, '\0', 304).intern(), SmiManager.getInstance().getPackageName()))) {
                    try {
                        if (!DeviceSyncThread.getCachedValue().isEmpty()) {
                            break check;
                        }
                        int j = flowCounter + 29;
                        flowSeed = j % 128;
                        String stored = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(
                                decode(4, '\0', 304).intern(), SmiManager.getInstance().getPackageName()), "");
                        String restored = StringEncryptor.getInstance().decrypt(stored);
                        if (!restored.isEmpty()) {
                            DeviceSyncThread.setCachedValue(restored);
                        }
                        break check;
                    } catch (Exception e) {
                    }
                    decode(21, '\0', 0).intern();
                    decode(10, '\0', 422).intern();
                }
                success = defaultResult;
            }

            decode(21, '\0', 0).intern();
            decode(12, '\0', 463).intern();

            return success;
        }
        skipUpdate = false;
        int j = flowCounter + 25;
        flowSeed = j % 128;
        if (j % 2 != 0) {
            return false;
        }
        throw null;
    }

    public static int getStatusCode() {
        decode(21, '\0', 0).intern();
        if (SharedPrefsStore.getPrefs() == null) {
            decode(73, '\0', 706).intern();
            int i = flowSeed + 49;
            flowCounter = i % 128;
            return 100000;
        }
        long expiry = SimSyncThread.getExpiry();
        if (expiry == 0L) {
            decode(19, '\0', 779).intern();
            return 100004;
        }
        String cache_key = SmiManager.getInstance().getPackageName();

        int responseCode = SharedPrefsStore.getInt(SharedPrefsStore.withPrefix(decode(15, '\u1e67', 604).intern(), cache_key), -1);
        if (responseCode > 0) {
            int i = flowCounter + 67;
            flowSeed = i % 128;
            int length;
            int offset;
            if (i % 2 == 0) {
                length = 38;
                offset = 4362;
            } else {
                length = 35;
                offset = 798;
            }
            decode(length, '\0', offset).intern();
            return responseCode;
        }
        if (expiry == -1L) {
            int i = flowCounter + 85;
            flowSeed = i % 128;
            decode(73, '\0', 706).intern();
            return 100000;
        }
        String token = SharedPrefsStore.getString(SharedPrefsStore.withPrefix(decode(5, '\udc8e', 295).intern(), cache_key), "");
        if (!token.isEmpty()) {
            return responseCode;
        }
        int i = flowCounter + 83;
        flowSeed = i % 128;
        int length;
        int offset;
        if (i % 2 == 0) {
            length = 20;
            offset = 2089;
        } else {
            length = 96;
            offset = 833;
        }
        decode(length, '\u2c0c', offset).intern();
        int j = flowCounter + 91;
        flowSeed = j % 128;
        return 100001;
    }

    private static boolean hasProfileData() {
        int seed = flowSeed;
        int i = seed + 115;
        flowCounter = i % 128;
        SessionInfo info = simData;
        if (info != null) {
            seed += 113;
            flowCounter = seed % 128;
            if (seed % 2 == 0) {
                if (info.deviceId == null) {
                    return false;
                }
            } else {
                String deviceId = info.deviceId;
                int trap = 10 / 0;
                if (deviceId == null) {
                    return false;
                }
            }
            if (!info.deviceId.isEmpty()) {
                int j = flowCounter + 121;
                flowSeed = j % 128;
                return true;
            }
        }
        return false;
    }

    public static String getPayload() {
        int i = flowSeed + 9;
        flowCounter = i % 128;
        decode(21, '\0', 0).intern();
        decode(15, '\0', 21).intern();
        String value = payload;
        int j = flowCounter + 99;
        flowSeed = j % 128;
        return value;
    }

    /**
     * Resets the connectivity state for the given package and removes its
     * stored keys.
     */
    public static void sendReport(String _data) {
        ConnectivityHelper.setServer(_data);
        ConnectivityHelper.reset();
        ConnectionProbe.getInstance().requestRefresh();

        ArrayList<String> keys = new ArrayList<String>();
        keys.add(SharedPrefsStore.withPrefix(decode(4, '\0', 304).intern(), _data));
        keys.add(SharedPrefsStore.withPrefix(decode(9, '\0', 595).intern(), _data));
        keys.add(SharedPrefsStore.withPrefix(decode(15, '\u1e67', 604).intern(), _data));

        SharedPrefsStore.removeAll(keys);
        int i = flowCounter + 105;
        flowSeed = i % 128;
        if (i % 2 != 0) {
            return;
        }
        throw null;
    }

    public static String getProfileName() {
        int i = flowSeed + 97;
        flowCounter = i % 128;
        String name = profile.getFirstValue();
        int j = flowSeed + 33;
        flowCounter = j % 128;
        return name;
    }

    private static void dispatch(String pkgName) {
        int i = flowCounter + 39;
        flowSeed = i % 128;
        Context ctx = SmiManager.getInstance().getContext();
        if (ctx != null) {
            reportAll(pkgName);
            sendReport(pkgName);
            return;
        }
        int j = flowCounter + 103;
        flowSeed = j % 128;
        int length;
        int offset;
        if (j % 2 != 0) {
            decode(21, '\0', 0).intern();
            length = 40;
            offset = 506;
        } else {
            decode(15, '\0', 0).intern();
            length = 104;
            offset = 21034;
        }
        decode(length, '\0', offset).intern();
    }

    public static void dispatchAll(List<String> excludedPackages) {
        if (excludedPackages != null && excludedPackages.isEmpty() == false) {
            for (String pkg : excludedPackages) {
                int i = flowCounter + 21;
                flowSeed = i % 128;
                decode(21, '\0', 0).intern();
                decode(21, '\u0e2f', 546).intern();

                dispatch(pkg);
            }
        }
        // dispatch generic key, with main package name.
        String pkg_name = SmiManager.getInstance().getPackageName();

        decode(21, '\0', 0).intern();
        decode(28, '\0', 567).intern();

        dispatch(pkg_name);
        int j = flowSeed + 85;
        flowCounter = j % 128;
        if (j % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Check cached ServerConfig
     *
     * @return true if the cached config is enabled and has a URL
     */
    private static boolean hasRemoteConfig() {
        ServerConfig config = remoteConfig;
        if (config != null) {
            int i = flowSeed + 111;
            flowCounter = i % 128;
            if (config.getSettings().isEnabled()
                    && remoteConfig.getSettings().getUrl() != null
                    && !remoteConfig.getSettings().getUrl().isEmpty()) {
                return true;
            }
        }
        int j = flowCounter + 123;
        flowSeed = j % 128;
        if (j % 2 != 0) {
            return false;
        }
        throw null;
    }

    public static String getProfileUrl() {
        int i = flowSeed + 9;
        flowCounter = i % 128;
        String url;
        if (i % 2 != 0) {
            url = profile.getThirdValue();
            int trap = 42 / 0;
        } else {
            url = profile.getThirdValue();
        }
        return url;
    }

    /**
     * <h1>Start orchestrating processes</h1>
     * <p>
     * Load local configs, check SIM was update to server correctly
     * and attempt to update the server with the SIM details from device
     */
    @Override
    public final void run() {
        String CLZ = decode(21, '\0', 0).intern();
        try {
            Constants.separator = appVersion;
            Log.i(CLZ, decode(12, '\0', 51).intern() + appVersion + decode(15, '\uc161', 63).intern()
                    + decode(5, '\u45ae', 78).intern());
            if (readSimInfo()) {
                decode(41, '\0', 83).intern();
                payload += decode(1, '\0', 124).intern() + decode(3, '\u9457', 125).intern();
                dispatchAll(SmiManager.getInstance().getExcludedApps());
            }
            if (ConnectivityHelper.isReady() || ConnectivityHelper.probe(context)) {
                return;
            }
            if (checkFirstRun()) {
                decode(49, '\0', 128).intern();
                payload += decode(1, '\0', 124).intern() + decode(5, '\u3f1b', 177).intern();
                dispatchAll(SmiManager.getInstance().getExcludedApps());
            }
        } catch (Exception exception) {
            decode(32, '\0', 182).intern();
        }
        // fetch the configuration when it cannot be loaded locally
        if (!loadConfig() && !SimSyncThread.isActive()) {
            Thread sync = new SimSyncThread(context);
            try {
                sync.start();
                sync.join();
                int i = flowSeed + 97;
                flowCounter = i % 128;
            } catch (InterruptedException exception) {
                status = 0;
                decode(34, '\u10d7', 214).intern();
            }
        }

        if (remoteConfig == null) {
            remoteConfig = new ServerConfig();
        }
        if (profile == null) {
            profile = new RemoteSettings();
            int i = flowCounter + 63;
            flowSeed = i % 128;
        }

        ConnectivityHelper.start();

        if (1 == status && !checkPendingUpload()) {
            int i = flowCounter + 91;
            flowSeed = i % 128;
            String _url = null;
            String _deviceId = simData != null ? simData.deviceId : null;
            String cached = DeviceSyncThread.getCachedValue();
            if (i % 2 == 0) {
                int trap = 57 / 0;
            }
            if (_deviceId != null) {
                StringBuilder builder;
                if (cached == null || cached.isEmpty()) {
                    builder = new StringBuilder().append(_deviceId);
                    builder.append(decode(18, '\0', 270).intern());
                } else {
                    builder = new StringBuilder().append(_deviceId);
                    builder.append(decode(18, '\0', 270).intern());
                    builder.append(cached);
                }
                _url = builder.toString();
            }
            if (remoteConfig.getSettings().isEnabled()) {
                _url = remoteConfig.getSettings().getUrl();
            }

            // run the device sync with the resolved URL
            if (_url != null) {
                Thread _task = new DeviceSyncThread(_url, context);
                try {
                    _task.start();
                    _task.join();
                    return;
                } catch (InterruptedException exception) {
                    decode(22, '\0', 248).intern();
                    return;
                }
            }
        }
    }

    public static void initDecodeTable() {
        try {
            decodeKey = 978998556038183315L;
            char[] table = new char[941];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 941);
            decodeTable = table;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private static boolean checkFirstRun() {
        String previousAppVersion = SharedPrefsStore.getString(decode(7, '\0', 475).intern(), "");
        boolean success = true;
        if (!previousAppVersion.equals(decode(5, '\u45ae', 78).intern())) {
            int i = flowSeed + 111;
            flowCounter = i % 128;
            if (previousAppVersion.isEmpty()) {
                success = false;
            } else {
                int j = flowCounter + 15;
                flowSeed = j % 128;
            }
            SharedPrefsStore.putString(decode(7, '\0', 475).intern(), decode(5, '\u45ae', 78).intern());
        } else {
            success = false;
        }
        decode(21, '\0', 0).intern();
        decode(24, '\u2601', 482).intern();
        return success;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
