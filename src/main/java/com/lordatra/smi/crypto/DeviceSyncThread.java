package com.lordatra.smi.crypto;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.net.ApiEndpoints;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.usage.AnalyticsReporter;
import com.lordatra.smi.util.SharedPrefsStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceSyncThread extends Thread {
    // State of the control-flow checks woven through this class.
    private static int flowIndex = 1;
    private static int flowValue;
    private String url;
    private int responseCode = -2;
    private final Context context;

    public DeviceSyncThread(final String url, final Context context) {
        this.url = new String(url);
        if (DeviceInfoCollector.remoteConfig != null) {
            final String currentUrl = DeviceInfoCollector.remoteConfig.getStatus().isReady()
                    ? DeviceInfoCollector.remoteConfig.getStatus().getValue()
                    : DeviceInfoCollector.remoteConfig.resolveUrl(url);
            this.url = currentUrl;
        }
        this.context = context;
    }

    // Decodes a string from the encoded character table.
    private static String decode(int offset, char mask, int length) {
        int start = flowIndex + 55;
        flowValue = start % 128;
        char[] chars = new char[length];
        int index = 0;
        while (!(index >= length)) {
            int current = flowValue;
            int before = current + 43;
            flowIndex = before % 128;
            chars[index] = (char) (encodedChars[offset + index] ^ (((long) index) * decodeKey) ^ ((long) mask));
            index++;
            int after = current + 15;
            flowIndex = after % 128;
        }
        return new String(chars);
    }

    private static String cachedValue;

    public static synchronized String getCachedValue() {
        int i = flowIndex + 79;
        flowValue = i % 128;
        if (!(i % 2 != 0)) {
            return cachedValue;
        }
        throw null;
    }

    public static synchronized void setCachedValue(final String cachedValue) {
        int i = flowIndex + 83;
        flowValue = i % 128;
        DeviceSyncThread.cachedValue = cachedValue;
        int i2 = flowValue + 93;
        flowIndex = i2 % 128;
        if (!(i2 % 2 == 0)) {
            return;
        }
        throw null;
    }

    public static void initDecoder() {
        decodeKey = -8700826176538836599L;
        encodedChars = new char[]{};
    }

    private static long decodeKey;
    private static char[] encodedChars;
    static {
        initDecoder();

        cachedValue = "";
        int i = flowIndex + 119;
        flowValue = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void run() {
        final String tag = decode(0, (char) 0, 17).intern();
        long startMillis = System.currentTimeMillis();
        Log.i(tag, decode(17, (char) 21325, 12).intern());

        long finishedMillis = 0;
        try {
            boolean isSecure = false;
            boolean useGet = false;

            final JSONObject response;
            if (DeviceInfoCollector.remoteConfig != null) {
                isSecure = DeviceInfoCollector.remoteConfig.isSecure();
                DeviceInfoCollector.remoteConfig.refresh();
                final String value = DeviceInfoCollector.remoteConfig.getStatus().getValue();
                if (DeviceInfoCollector.remoteConfig.getStatus().isReady() && value != null) {
                    useGet = !value.isEmpty();
                }
            }

            JSONObject json = new JSONObject();
            json.put(decode(29, (char) 0, 4).intern(), Build.MANUFACTURER);
            json.put(decode(33, (char) 0, 5).intern(), Build.MODEL);
            json.put(decode(38, (char) 18432, 2).intern(), System.currentTimeMillis());
            json.put(decode(40, (char) 56277, 6).intern(), DeviceInfoCollector.getPayload());
            json.put(decode(46, (char) 0, 3).intern(), DeviceInfoCollector.appVersion);
            json.put(decode(49, (char) 0, 5).intern(), SmiManager.getInstance().getPackageName());

            decode(54, (char) 0, 9).intern();
            decode(63, (char) 13343, 14).intern();

            if (useGet) {
                response = HttpRequester.sendGet(this.context, this.url, isSecure);
            } else {
                response = HttpRequester.sendPost(this.context, this.url, json.toString(), isSecure, ApiEndpoints.SYNC);
            }

            finishedMillis = System.currentTimeMillis();


            decode(77, (char) 14866, 14).intern();
            if (200 == HttpRequester.getLastStatusCode()) {
                int g = flowValue + 55;
                flowIndex = g % 128;

                Log.i(tag, decode(91, (char) 0, 14).intern());
                DeviceInfoCollector.status = 1;
                try {
                    if (response.has(decode(156, (char) 0, 4).intern())) {
                        int j = flowValue + 107;
                        flowIndex = j % 128;
                        String decoded;
                        if (j % 2 == 0) {
                            cachedValue = response.getString(decode(21663, (char) 0, 3).intern());
                            decode(0, (char) 0, 0).intern();
                            decoded = decode(15297, (char) 0, 57);
                        } else {
                            cachedValue = response.getString(decode(156, (char) 0, 4).intern());
                            decode(0, (char) 0, 17).intern();
                            decoded = decode(160, (char) 0, 20);
                        }
                        decoded.intern();
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        decode(0, (char) 0, 17).intern();
                    }
                    SmiLogger.report(SmiLogger.category(SmiLogger.Category.SYNC), SmiLogger.event(SmiLogger.Event.ERROR),
                            e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
                }

                String packageName = SmiManager.getInstance().getPackageName();
                try {
                    StringEncryptor instance = StringEncryptor.getInstance();
                    String value = cachedValue;
                    if (value == null) {
                        int k = flowIndex + 83;
                        flowValue = k % 128;
                    } else if (!value.isEmpty()) {
                        SharedPrefsStore.putString(SharedPrefsStore.withPrefix(decode(156, (char) 0, 4).intern(), packageName),
                                instance.encrypt(cachedValue));
                    }
                } catch (Exception e) {
                    decode(0, (char) 0, 17).intern();
                    e.getMessage();
                }

                String statusKey = SharedPrefsStore.withPrefix(decode(180, (char) 0, 9).intern(), packageName);
                if (SharedPrefsStore.contains(statusKey)) {
                    SharedPrefsStore.remove(statusKey);
                }
                String responseCodeKey = SharedPrefsStore.withPrefix(decode(189, (char) 61705, 15).intern(), packageName);
                if (SharedPrefsStore.contains(responseCodeKey)) {
                    int n = flowIndex + 119;
                    flowValue = n % 128;
                    SharedPrefsStore.remove(responseCodeKey);
                    if (n % 2 != 0) {
                        throw null;
                    }
                }

                Log.i(decode(0, (char) 0, 17).intern(), decode(204, (char) 0, 12).intern());
                SmiLogger.report(SmiLogger.category(SmiLogger.Category.SYNC), SmiLogger.event(SmiLogger.Event.SUCCESS),
                        decode(105, (char) 51860, 7).intern(), -1);
                Log.i(tag, decode(112, (char) 43198, 15).intern());
            } else {
                Log.i(tag, decode(127, (char) 0, 11).intern());
                DeviceInfoCollector.status = 0;
                String errorDetail = null;
                try {
                    if (response.has(decode(216, (char) 35872, 4).intern())) {
                        this.responseCode = response.getInt(decode(216, (char) 35872, 4).intern());
                        Log.i(decode(0, (char) 0, 17).intern(), decode(220, (char) 0, 12).intern() + this.responseCode);
                    } else if (200 != HttpRequester.getLastStatusCode()) {
                        int i3 = flowIndex + 123;
                        flowValue = i3 % 128;
                        this.responseCode = HttpRequester.getLastStatusCode();
                        if (i3 % 2 != 0) {
                            throw null;
                        }
                    }
                    if (response.has(decode(232, (char) 55684, 13).intern())) {
                        errorDetail = response.getString(decode(232, (char) 55684, 13).intern());
                    }
                } catch (JSONException e) {
                    if (e.getMessage() != null) {
                        decode(0, (char) 0, 17).intern();
                    }
                }

                int statusCode = HttpRequester.getLastStatusCode();
                if (statusCode != 200) {
                    String packageName = SmiManager.getInstance().getPackageName();
                    String statusKey = SharedPrefsStore.withPrefix(decode(180, (char) 0, 9).intern(), packageName);
                    HashMap<String, Integer> values = new HashMap<>();
                    values.put(statusKey, statusCode);
                    if (-2 != this.responseCode) {
                        values.put(SharedPrefsStore.withPrefix(decode(189, (char) 61705, 15).intern(), packageName), this.responseCode);
                    }
                    if (errorDetail != null) {
                        SharedPrefsStore.putString(SharedPrefsStore.withPrefix(decode(232, (char) 55684, 13).intern(), packageName), errorDetail);
                    }
                    SharedPrefsStore.putAllInts(values);
                    SharedPrefsStore.remove(SharedPrefsStore.withPrefix(decode(156, (char) 0, 4).intern(), packageName));
                }
                SmiLogger.report(SmiLogger.category(SmiLogger.Category.SYNC), SmiLogger.event(SmiLogger.Event.FINISH),
                        response.toString(), HttpRequester.getLastStatusCode());
            }
        } catch (Exception e) {
            SmiLogger.report(SmiLogger.category(SmiLogger.Category.SYNC), SmiLogger.event(SmiLogger.Event.ERROR),
                    e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
            decode(138, (char) 0, 18).intern();
        }
        long elapsed = finishedMillis - startMillis;
        if (elapsed > 0L) {
            AnalyticsReporter.getInstance().getUsageTimer().getSponsoredTracker().addElapsed(elapsed);
        }
    }

}
