package com.lordatra.smi.usage;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.crypto.Constants;
import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.util.LastLocationProvider;
import com.lordatra.smi.util.SmiLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {
    // Key and table used by decodeString
    private static long decodeKey;
    private static char[] decodeTable;
    // Rolling counters that pick between equivalent code paths
    private static int pendingIndex = 1;
    private static AnalyticsReporter instance = null;
    private UsageTracker sessionManager = null;
    private UsageTimer dataStore = null;
    private UsageCounter counters = null;
    private AnalyticsUploadScheduler timer = null;
    private static int lastIndex;

    public static final class UsageTotals {
        private long sum;
        private int count;

        public UsageTotals(long j, int i) {
            this.sum = j;
            this.count = i;
        }

        public final long getSum() {
            return this.sum;
        }

        public final int getCount() {
            return this.count;
        }
    }

    // Sums a separator-delimited list of numbers and counts its entries
    private static UsageTotals parseTotals(String str) {
        int i = lastIndex;
        int i1 = i + 113;
        pendingIndex = i1 % 128;
        long j = 0;
        int i3 = 0;
        if (str != null) {
            i += 109;
            pendingIndex = i % 128;
            if (!str.isEmpty()) {
                decodeString('\u9589', 21, 1).intern();
                decodeString('\uf792', 15, 186).intern();
                StringBuilder sb = new StringBuilder(str);
                sb.deleteCharAt(sb.lastIndexOf(decodeString('\u2510', 1, 201).intern()));
                String[] split = TextUtils.split(sb.toString(), decodeString('\u2510', 1, 201).intern());
                int length = split.length;
                int i2 = 0;
                while (i2 < length) {
                    j += Long.valueOf(split[i2]).longValue();
                    i2++;
                    i3++;
                }
            } else {
                decodeString('\u9589', 21, 1).intern();
                decodeString('\ufc0a', 24, 202).intern();
            }
        } else {
            decodeString('\u9589', 21, 1).intern();
            decodeString('\ufc0a', 24, 202).intern();
        }
        return new UsageTotals(j, i3);
    }

    public static boolean isWithinDay(long j) {
        int index = pendingIndex;
        int i = index + 99;
        lastIndex = i % 128;
        boolean z = !(j > 86400L);
        index += 103;
        lastIndex = index % 128;
        if (index % 2 == 0) {
            return z;
        }
        throw null;
    }

    public static AnalyticsReporter getInstance() {
        synchronized (AnalyticsReporter.class) {
            if (instance == null) {
                synchronized (AnalyticsReporter.class) {
                    if (instance == null) {
                        instance = new AnalyticsReporter();
                    }
                }
            }
            return instance;
        }
    }

    private AnalyticsReporter() {
        this.sessionManager = new UsageTracker();
        this.dataStore = new UsageTimer();
        this.counters = new UsageCounter();
        this.timer = new AnalyticsUploadScheduler();
    }

    public final UsageTracker getSessionManager() {
        int i = pendingIndex + 9;
        int i1 = lastIndex = i % 128;
        UsageTracker tracker = this.sessionManager;
        int i3 = i1 + 21;
        pendingIndex = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 0 / 0;
        }
        return tracker;
    }

    public final UsageTimer getDataStore() {
        int i = pendingIndex + 109;
        int i1 = i % 128;
        lastIndex = i1;
        UsageTimer usageTimer = this.dataStore;
        if (i % 2 != 0) {
            int i2 = 93 / 0;
        }
        i1 += 53;
        pendingIndex = i1 % 128;
        return usageTimer;
    }

    public final AnalyticsUploadScheduler getTimer() {
        int i = lastIndex;
        int i1 = i + 87;
        pendingIndex = i1 % 128;
        if (i1 % 2 != 0) {
            AnalyticsUploadScheduler scheduler = this.timer;
            i += 43;
            pendingIndex = i % 128;
            return scheduler;
        }
        throw null;
    }

    public final synchronized void setSessionEnabled(boolean z) {
        int i = lastIndex + 25;
        pendingIndex = i % 128;
        if (i % 2 != 0) {
            this.sessionManager.trackUsage(z);
            lastIndex = (pendingIndex + 99) % 128;
            return;
        }
        this.sessionManager.trackUsage(z);
        throw null;
    }

    public final synchronized void setDataStoreEnabled(boolean z) {
        int i = lastIndex + 45;
        pendingIndex = i % 128;
        if (i % 2 != 0) {
            this.dataStore.storeElapsed(z);
            return;
        }
        this.dataStore.storeElapsed(z);
        throw null;
    }

    public final synchronized void setEnabled(boolean z) {
        this.dataStore.reportElapsedChecked(z);
        this.sessionManager.reportUsage(z);
        UsageCounter usageCounter = this.counters;
        if (z) {
            lastIndex = (pendingIndex + 13) % 128;
            usageCounter.increment();
        }
        int i = lastIndex + 53;
        pendingIndex = i % 128;
        if (i % 2 != 0) {
            return;
        }
        throw null;
    }

    public final void resetAll() {
        int i = pendingIndex + 85;
        lastIndex = i % 128;
        this.counters.reset();
        this.dataStore.getStore().reset();
        this.dataStore.getSender().reset();
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    public final void sendLegacyReport() {
        Context context = SmiManager.getInstance().getContext();
        try {
            if (!this.timer.hasPendingPayload()) {
                return;
            }
            if (!ConnectivityHelper.isConnected(context)) {
                return;
            }
        } catch (Exception unused) {
            decodeString('\u9589', 21, 1).intern();
            decodeString('\u9ad5', 12, 226).intern();
            return;
        }
        lastIndex = (pendingIndex + 65) % 128;
        try {
            SmiIntentService.sendOldBAnalyticsIntent();
        } catch (Exception unused) {
            decodeString('\u9589', 21, 1).intern();
            decodeString('\u9ad5', 12, 226).intern();
            return;
        }
        lastIndex = (pendingIndex + 93) % 128;
    }

    public final String buildPayload() throws JSONException {
        JSONObject payload = new JSONObject();
        JSONObject data = new JSONObject();
        String deviceId = DeviceInfoCollector.appVersion;
        if (deviceId != null) {
            int i = pendingIndex + 97;
            lastIndex = i % 128;
            if (i % 2 != 0) {
                deviceId.isEmpty();
                int i2 = 0 / 0;
            }
            if (deviceId.isEmpty()) {
                deviceId = Constants.defaultToken;
            }
        } else {
            deviceId = Constants.defaultToken;
        }
        data.put(decodeString('\u48d3', 2, 45).intern(), deviceId);
        data.put(decodeString('\0', 6, 47).intern(), buildDeviceKey());
        int primaryCount = this.counters.getSessionCount();
        int secondaryCount = this.counters.getDailyCount();
        if (primaryCount > 0) {
            data.put(decodeString('\ufa12', 3, 53).intern(), primaryCount);
        }
        if (secondaryCount > 0) {
            data.put(decodeString('\u797f', 3, 56).intern(), secondaryCount);
        }
        long seconds = this.timer.getLastElapsed() / 1000L;
        data.put(decodeString('\0', 2, 59).intern(), seconds);
        data.put(decodeString('\u335a', 10, 61).intern(), System.currentTimeMillis());
        if (SessionState.getInstance().isConnected()) {
            int i1 = lastIndex + 59;
            pendingIndex = i1 % 128;
            SmiLocation location = LastLocationProvider.getLastLocation(SmiManager.getInstance().getContext());
            if (i1 % 2 == 0) {
                int i2 = 22 / 0;
            }
            if (location != null) {
                data.put(decodeString('\ub518', 3, 71).intern(), location.getLatitude());
                data.put(decodeString('\u4174', 4, 74).intern(), location.getLongitude());
            }
        }
        UsageTotals senderPrimary = parseTotals(this.dataStore.getSender().getPrimaryValues());
        UsageTotals storePrimary = parseTotals(this.dataStore.getStore().getPrimaryId());
        UsageTotals storeAlternate = parseTotals(this.dataStore.getStore().getSecondaryId());
        if (senderPrimary.getSum() > 0L) {
            int i1 = lastIndex + 21;
            pendingIndex = i1 % 128;
            if (i1 % 2 == 0) {
                data.put(decodeString('\0', 2, 117).intern(), senderPrimary.getSum());
                data.put(decodeString('\u9c1d', 3, 51).intern(), senderPrimary.getCount());
            } else {
                data.put(decodeString('\0', 5, 78).intern(), senderPrimary.getSum());
                data.put(decodeString('\u9c1d', 5, 83).intern(), senderPrimary.getCount());
            }
        }
        if (storePrimary.getSum() > 0L) {
            data.put(decodeString('\u34e7', 5, 88).intern(), storePrimary.getSum());
            data.put(decodeString('\ua656', 5, 93).intern(), storePrimary.getCount());
        }
        if (storeAlternate.getSum() > 0L) {
            int i1 = lastIndex + 61;
            pendingIndex = i1 % 128;
            String countKey;
            if (i1 % 2 == 0) {
                data.put(decodeString('\ucfc6', 106, 18).intern(), storeAlternate.getSum());
                countKey = decodeString('\ua56e', 22, 26);
            } else {
                data.put(decodeString('\ucfc6', 6, 98).intern(), storeAlternate.getSum());
                countKey = decodeString('\ua56e', 6, 104);
            }
            data.put(countKey.intern(), storeAlternate.getCount());
        }
        UsageTotals senderSecondary = parseTotals(this.dataStore.getSender().getToken());
        UsageTotals storeSecondary = parseTotals(this.dataStore.getStore().getPrimaryName());
        UsageTotals storeAlternateSecondary = parseTotals(this.dataStore.getStore().getSecondaryName());
        if (senderSecondary.getSum() > 0L) {
            data.put(decodeString('\0', 5, 110).intern(), senderSecondary.getSum());
            data.put(decodeString('\u65e4', 5, 115).intern(), senderSecondary.getCount());
        }
        if (storeSecondary.getSum() > 0L) {
            data.put(decodeString('\u060e', 5, 120).intern(), storeSecondary.getSum());
            data.put(decodeString('\ucaa1', 5, 125).intern(), storeSecondary.getCount());
        }
        if (storeAlternateSecondary.getSum() > 0L) {
            data.put(decodeString('\u27f4', 6, 130).intern(), storeAlternateSecondary.getSum());
            data.put(decodeString('\u9a68', 6, 136).intern(), storeAlternateSecondary.getCount());
        }
        int senderCount = this.dataStore.getSender().getSessionCount();
        if (senderCount > 0) {
            data.put(decodeString('\0', 3, 142).intern(), senderCount);
            lastIndex = (pendingIndex + 47) % 128;
        }
        int storeCount = this.dataStore.getStore().getPrimaryCount();
        if (storeCount > 0) {
            data.put(decodeString('\0', 3, 145).intern(), storeCount);
        }
        int alternateCount = this.dataStore.getStore().getSecondaryCount();
        if (alternateCount > 0) {
            data.put(decodeString('\0', 4, 148).intern(), alternateCount);
        }
        JSONObject senderJson = this.dataStore.getSender().toJson();
        JSONObject storeJson = this.dataStore.getStore().getPrimaryJson();
        JSONObject alternateJson = this.dataStore.getStore().getSecondaryJson();
        if (senderJson != null) {
            data.put(decodeString('\u9423', 3, 152).intern(), senderJson);
        }
        if (storeJson != null) {
            data.put(decodeString('\0', 3, 155).intern(), storeJson);
        }
        if (alternateJson != null) {
            data.put(decodeString('\0', 4, 158).intern(), alternateJson);
        }
        payload.put(decodeString('\u3e5d', 2, 162).intern(), data);
        decodeString('\u9589', 21, 1).intern();
        decodeString('\u9da5', 22, 164).intern();
        return payload.toString();
    }

    public final synchronized void shutdown() {
        int i = pendingIndex + 113;
        lastIndex = i % 128;
        this.dataStore.reportElapsed();
        SmiManager.getInstance().isEnabled();
        this.sessionManager.resetUsage();
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    // Joins profile name and id, falling back to the split configured prefix
    private static String buildDeviceKey() {
        int i = pendingIndex + 51;
        lastIndex = i % 128;
        if (i % 2 != 0) {
            DeviceInfoCollector.getProfileName();
            throw null;
        }
        String str;
        resolved:
        {
            if (DeviceInfoCollector.getProfileName() != null) {
                int i1 = lastIndex + 71;
                pendingIndex = i1 % 128;
                if (i1 % 2 == 0) {
                    DeviceInfoCollector.getProfileName().isEmpty();
                    throw null;
                }
                if (!DeviceInfoCollector.getProfileName().isEmpty() && DeviceInfoCollector.getProfileId() != null) {
                    int i2 = pendingIndex + 9;
                    lastIndex = i2 % 128;
                    if (i2 % 2 != 0) {
                        DeviceInfoCollector.getProfileId().isEmpty();
                        throw null;
                    }
                    if (!DeviceInfoCollector.getProfileId().isEmpty()) {
                        str = DeviceInfoCollector.getProfileName() + decodeString('\0', 1, 0).intern() + DeviceInfoCollector.getProfileId();
                        break resolved;
                    }
                }
            }
            String str2 = Constants.prefix;
            try {
                int parseInt = Integer.parseInt(str2.substring(3));
                int parseInt2 = Integer.parseInt(str2.substring(0, 3));
                StringBuilder sb = new StringBuilder();
                sb.append(parseInt2);
                sb.append(decodeString('\0', 1, 0).intern());
                sb.append(parseInt);
                str = sb.toString();
            } catch (NumberFormatException unused) {
                decodeString('\u9589', 21, 1).intern();
                decodeString('\u8a43', 23, 22).intern();
                str = "";
            }
        }
        int i3 = pendingIndex + 3;
        lastIndex = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 45 / 0;
        }
        return str;
    }

    // Decodes a string from decodeTable starting at the given offset
    private static String decodeString(char c, int i2, int i3) {
        pendingIndex = (lastIndex + 3) % 128;
        char[] cArr = new char[i2];
        int i5 = 0;
        while (i5 < i2) {
            int i6 = lastIndex + 71;
            pendingIndex = i6 % 128;
            if (i6 % 2 != 0) {
                cArr[i5] = (char) (decodeTable[i3 + i5] ^ (i5 * decodeKey) ^ c);
                i5++;
            } else {
                long l = decodeTable[i3 / i5];
                cArr[i5] = (char) (c & (i5 - decodeKey) * l);
                i5 += 64;
            }
        }
        return new String(cArr);
    }

    static {
        initDecodeTable();
        instance = null;
        lastIndex = (pendingIndex + 67) % 128;
    }

    public static void initDecodeTable() {
        decodeKey = 1551485453378449910L;
        decodeTable = new char[]{};
    }
}
