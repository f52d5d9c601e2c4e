/*
 * Collects usage analytics into one shared reporter: a lazily created singleton owns a usage
 * tracker, a timer, a counter and an upload scheduler. The synchronized setters and shutdown pass
 * enable flags and elapsed-time reports to those objects. buildPayload reads their totals, device
 * identifiers and, when connected, the last location into a nested JSON string, and
 * sendLegacyReport starts the intent service only when a payload is pending and the network is up.
 * Nearly every method also advances the static counters pendingIndex and lastIndex, and their
 * parity chooses which branch runs, so call order changes later branches.
 */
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
    private UsageTracker usageTracker = null;
    private UsageTimer usageTimer = null;
    private UsageCounter counters = null;
    private AnalyticsUploadScheduler uploadScheduler = null;
    /**
     * Second counter; every update assigns a value taken modulo 128 of a non-negative sum, so it
     * stays in 0..127.
     */
    private static int lastIndex;

    /**
     * Result pair from parseTotals: the summed value and the number of entries summed; it has no
     * setters, so it does not change after it is built.
     */
    public static final class UsageTotals {
        private long sum;
        private int count;

        public UsageTotals(long sum, int count) {
            this.sum = sum;
            this.count = count;
        }

        public final long getSum() {
            return this.sum;
        }

        public final int getCount() {
            return this.count;
        }
    }

    // Sums a separator-delimited list of numbers and counts its entries
    private static UsageTotals parseTotals(String list) {
        int i = lastIndex;
        int i1 = i + 113;
        pendingIndex = i1 % 128;
        long sum = 0;
        int count = 0;
        if (list != null) {
            i += 109;
            pendingIndex = i % 128;
            if (!list.isEmpty()) {
                decodeString('\u9589', 21, 1).intern();
                decodeString('\uf792', 15, 186).intern();
                StringBuilder sb = new StringBuilder(list);
                sb.deleteCharAt(sb.lastIndexOf(decodeString('\u2510', 1, 201).intern()));
                String[] values = TextUtils.split(sb.toString(), decodeString('\u2510', 1, 201).intern());
                int length = values.length;
                int index = 0;
                while (index < length) {
                    // Long.valueOf overflow is not checked, so a very large total wraps silently.
                    sum += Long.valueOf(values[index]).longValue();
                    index++;
                    count++;
                }
            } else {
                decodeString('\u9589', 21, 1).intern();
                decodeString('\ufc0a', 24, 202).intern();
            }
        } else {
            decodeString('\u9589', 21, 1).intern();
            decodeString('\ufc0a', 24, 202).intern();
        }
        return new UsageTotals(sum, count);
    }

    /**
     * Treats 86400 seconds (one day) as the limit: 86400 gives true and 86401 gives false. Zero
     * and negative inputs also count as within a day.
     */
    public static boolean isWithinDay(long seconds) {
        int index = pendingIndex;
        int i = index + 99;
        lastIndex = i % 128;
        boolean withinDay = !(seconds > 86400L);
        index += 103;
        lastIndex = index % 128;
        if (index % 2 == 0) {
            return withinDay;
        }
        throw null;
    }

    /**
     * Locks on the class object, so only one instance is ever created and every caller shares it.
     * The inner block locks the same monitor again; Java monitors are reentrant, so this does not
     * deadlock.
     */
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

    /**
     * Private so getInstance is the only way to get a reporter; each helper is created once here
     * and kept for the singleton's lifetime.
     */
    private AnalyticsReporter() {
        this.usageTracker = new UsageTracker();
        this.usageTimer = new UsageTimer();
        this.counters = new UsageCounter();
        this.uploadScheduler = new AnalyticsUploadScheduler();
    }

    public final UsageTracker getUsageTracker() {
        int i = pendingIndex + 9;
        int i1 = lastIndex = i % 128;
        UsageTracker tracker = this.usageTracker;
        int i3 = i1 + 21;
        pendingIndex = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 0 / 0;
        }
        return tracker;
    }

    public final UsageTimer getUsageTimer() {
        int i = pendingIndex + 109;
        int i1 = i % 128;
        lastIndex = i1;
        UsageTimer timer = this.usageTimer;
        if (i % 2 != 0) {
            int i2 = 93 / 0;
        }
        i1 += 53;
        pendingIndex = i1 % 128;
        return timer;
    }

    public final AnalyticsUploadScheduler getUploadScheduler() {
        int i = lastIndex;
        int i1 = i + 87;
        pendingIndex = i1 % 128;
        if (i1 % 2 != 0) {
            AnalyticsUploadScheduler scheduler = this.uploadScheduler;
            i += 43;
            pendingIndex = i % 128;
            return scheduler;
        }
        throw null;
    }

    /**
     * Synchronized on the singleton so that flag changes to the tracker from several threads are
     * applied one at a time.
     */
    public final synchronized void setSessionEnabled(boolean enabled) {
        int i = lastIndex + 25;
        pendingIndex = i % 128;
        if (i % 2 != 0) {
            this.usageTracker.trackUsage(enabled);
            lastIndex = (pendingIndex + 99) % 128;
            return;
        }
        this.usageTracker.trackUsage(enabled);
        throw null;
    }

    /**
     * Forwards the flag to the timer's storeElapsed under the same instance lock as the other
     * setters.
     */
    public final synchronized void setDataStoreEnabled(boolean enabled) {
        int i = lastIndex + 45;
        pendingIndex = i % 128;
        if (i % 2 != 0) {
            this.usageTimer.storeElapsed(enabled);
            return;
        }
        this.usageTimer.storeElapsed(enabled);
        throw null;
    }

    /**
     * The order is fixed: the timer reports elapsed time first, then the tracker reports usage,
     * and the counter is incremented only when enabled is true.
     */
    public final synchronized void setEnabled(boolean enabled) {
        this.usageTimer.reportElapsedChecked(enabled);
        this.usageTracker.reportUsage(enabled);
        UsageCounter usageCounter = this.counters;
        if (enabled) {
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

    /**
     * Clears the counters and both of the timer's trackers, so the next buildPayload omits their
     * totals until new data arrives. Unlike the setters, this method takes no lock.
     */
    public final void resetAll() {
        int i = pendingIndex + 85;
        lastIndex = i % 128;
        this.counters.reset();
        this.usageTimer.getUnsponsoredTracker().reset();
        this.usageTimer.getSponsoredTracker().reset();
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Exits quietly in three cases: no pending payload, no connectivity, or an exception from
     * either check or from starting the service. Exceptions are swallowed, so callers cannot tell
     * a skipped send from a sent one.
     */
    public final void sendLegacyReport() {
        Context context = SmiManager.getInstance().getContext();
        try {
            if (!this.uploadScheduler.hasPendingPayload()) {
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
            // Reached only after both checks pass: the scheduler has a pending payload and
            // ConnectivityHelper reports a connection.
            SmiIntentService.sendOldBAnalyticsIntent();
        } catch (Exception unused) {
            decodeString('\u9589', 21, 1).intern();
            decodeString('\u9ad5', 12, 226).intern();
            return;
        }
        lastIndex = (pendingIndex + 93) % 128;
    }

    /**
     * Builds a "data" object and wraps it under one key in the outer payload. Each count or total
     * is written only when it is greater than zero, and each nested object only when it is
     * non-null, so missing data leaves the key out instead of writing 0. JSONException comes from
     * JSONObject.put, for example when latitude or longitude is NaN or infinite.
     */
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
            // A null or empty identifier falls back to Constants.defaultToken, so the identifier
            // entry is never left out.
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
        // Integer division drops the milliseconds, so 2500 ms is written as 2.
        long seconds = this.uploadScheduler.getLastElapsed() / 1000L;
        data.put(decodeString('\0', 2, 59).intern(), seconds);
        data.put(decodeString('\u335a', 10, 61).intern(), System.currentTimeMillis());
        // Location is looked up only while SessionState reports a connection; a null location
        // leaves out both coordinate keys.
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
        // Each tracker supplies its list as text, which parseTotals turns into a sum and a count.
        // A list of zeros such as "0<sep>0<sep>" sums to 0, so its entry count is left out as
        // well.
        UsageTotals sponsoredPrimary = parseTotals(this.usageTimer.getSponsoredTracker().getPrimaryValues());
        UsageTotals unsponsoredPrimary = parseTotals(this.usageTimer.getUnsponsoredTracker().getPrimaryTimestamps());
        UsageTotals unsponsoredAlternate = parseTotals(this.usageTimer.getUnsponsoredTracker().getSecondaryTimestamps());
        if (sponsoredPrimary.getSum() > 0L) {
            int i1 = lastIndex + 21;
            pendingIndex = i1 % 128;
            // The parity of the shared counter decides which key pair receives the same sum and
            // count.
            if (i1 % 2 == 0) {
                data.put(decodeString('\0', 2, 117).intern(), sponsoredPrimary.getSum());
                data.put(decodeString('\u9c1d', 3, 51).intern(), sponsoredPrimary.getCount());
            } else {
                data.put(decodeString('\0', 5, 78).intern(), sponsoredPrimary.getSum());
                data.put(decodeString('\u9c1d', 5, 83).intern(), sponsoredPrimary.getCount());
            }
        }
        if (unsponsoredPrimary.getSum() > 0L) {
            data.put(decodeString('\u34e7', 5, 88).intern(), unsponsoredPrimary.getSum());
            data.put(decodeString('\ua656', 5, 93).intern(), unsponsoredPrimary.getCount());
        }
        if (unsponsoredAlternate.getSum() > 0L) {
            int i1 = lastIndex + 61;
            pendingIndex = i1 % 128;
            String countKey;
            // Same idea as above: the counter's parity picks the key strings, and the count key is
            // held in countKey so that a single put writes the count for either branch.
            if (i1 % 2 == 0) {
                data.put(decodeString('\ucfc6', 106, 18).intern(), unsponsoredAlternate.getSum());
                countKey = decodeString('\ua56e', 22, 26);
            } else {
                data.put(decodeString('\ucfc6', 6, 98).intern(), unsponsoredAlternate.getSum());
                countKey = decodeString('\ua56e', 6, 104);
            }
            data.put(countKey.intern(), unsponsoredAlternate.getCount());
        }
        // This second group reads durations and hour lists from the same trackers and follows the
        // same rule: a sum greater than zero writes both sum and count.
        UsageTotals sponsoredSecondary = parseTotals(this.usageTimer.getSponsoredTracker().getDurations());
        UsageTotals unsponsoredSecondary = parseTotals(this.usageTimer.getUnsponsoredTracker().getPrimaryHours());
        UsageTotals unsponsoredAlternateSecondary = parseTotals(this.usageTimer.getUnsponsoredTracker().getSecondaryHours());
        if (sponsoredSecondary.getSum() > 0L) {
            data.put(decodeString('\0', 5, 110).intern(), sponsoredSecondary.getSum());
            data.put(decodeString('\u65e4', 5, 115).intern(), sponsoredSecondary.getCount());
        }
        if (unsponsoredSecondary.getSum() > 0L) {
            data.put(decodeString('\u060e', 5, 120).intern(), unsponsoredSecondary.getSum());
            data.put(decodeString('\ucaa1', 5, 125).intern(), unsponsoredSecondary.getCount());
        }
        if (unsponsoredAlternateSecondary.getSum() > 0L) {
            data.put(decodeString('\u27f4', 6, 130).intern(), unsponsoredAlternateSecondary.getSum());
            data.put(decodeString('\u9a68', 6, 136).intern(), unsponsoredAlternateSecondary.getCount());
        }
        // Session counts come straight from the trackers without parsing and are written only when
        // positive.
        int sponsoredCount = this.usageTimer.getSponsoredTracker().getSessionCount();
        if (sponsoredCount > 0) {
            data.put(decodeString('\0', 3, 142).intern(), sponsoredCount);
            lastIndex = (pendingIndex + 47) % 128;
        }
        int unsponsoredCount = this.usageTimer.getUnsponsoredTracker().getPrimaryCount();
        if (unsponsoredCount > 0) {
            data.put(decodeString('\0', 3, 145).intern(), unsponsoredCount);
        }
        int unsponsoredAlternateCount = this.usageTimer.getUnsponsoredTracker().getSecondaryCount();
        if (unsponsoredAlternateCount > 0) {
            data.put(decodeString('\0', 4, 148).intern(), unsponsoredAlternateCount);
        }
        // The trackers' nested JSON is attached as is; a null tracker result leaves its key out.
        JSONObject sponsoredJson = this.usageTimer.getSponsoredTracker().toJson();
        JSONObject unsponsoredJson = this.usageTimer.getUnsponsoredTracker().getPrimaryJson();
        JSONObject unsponsoredAlternateJson = this.usageTimer.getUnsponsoredTracker().getSecondaryJson();
        if (sponsoredJson != null) {
            data.put(decodeString('\u9423', 3, 152).intern(), sponsoredJson);
        }
        if (unsponsoredJson != null) {
            data.put(decodeString('\0', 3, 155).intern(), unsponsoredJson);
        }
        if (unsponsoredAlternateJson != null) {
            data.put(decodeString('\0', 4, 158).intern(), unsponsoredAlternateJson);
        }
        payload.put(decodeString('\u3e5d', 2, 162).intern(), data);
        decodeString('\u9589', 21, 1).intern();
        decodeString('\u9da5', 22, 164).intern();
        return payload.toString();
    }

    /**
     * Reports elapsed time before resetting usage, so the final interval is recorded before the
     * tracker clears its state.
     */
    public final synchronized void shutdown() {
        int i = pendingIndex + 113;
        lastIndex = i % 128;
        this.usageTimer.reportElapsed();
        SmiManager.getInstance().isEnabled();
        this.usageTracker.resetUsage();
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
        String deviceKey;
        resolved:
        {
            if (DeviceInfoCollector.getProfileName() != null) {
                int i1 = lastIndex + 71;
                pendingIndex = i1 % 128;
                if (i1 % 2 == 0) {
                    DeviceInfoCollector.getProfileName().isEmpty();
                    throw null;
                }
                // Both name and id must be non-null and non-empty; if either check fails, control
                // falls through to the prefix path below.
                if (!DeviceInfoCollector.getProfileName().isEmpty() && DeviceInfoCollector.getProfileId() != null) {
                    int i2 = pendingIndex + 9;
                    lastIndex = i2 % 128;
                    if (i2 % 2 != 0) {
                        DeviceInfoCollector.getProfileId().isEmpty();
                        throw null;
                    }
                    if (!DeviceInfoCollector.getProfileId().isEmpty()) {
                        deviceKey = DeviceInfoCollector.getProfileName() + decodeString('\0', 1, 0).intern() + DeviceInfoCollector.getProfileId();
                        break resolved;
                    }
                }
            }
            String prefix = Constants.prefix;
            try {
                int tail = Integer.parseInt(prefix.substring(3));
                int head = Integer.parseInt(prefix.substring(0, 3));
                StringBuilder sb = new StringBuilder();
                sb.append(head);
                sb.append(decodeString('\0', 1, 0).intern());
                sb.append(tail);
                deviceKey = sb.toString();
            } catch (NumberFormatException unused) {
                decodeString('\u9589', 21, 1).intern();
                decodeString('\u8a43', 23, 22).intern();
                deviceKey = "";
            }
        }
        int i3 = pendingIndex + 3;
        lastIndex = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 45 / 0;
        }
        return deviceKey;
    }

    // Decodes a string from decodeTable starting at the given offset
    private static String decodeString(char key, int length, int offset) {
        pendingIndex = (lastIndex + 3) % 128;
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int i6 = lastIndex + 71;
            pendingIndex = i6 % 128;
            if (i6 % 2 != 0) {
                chars[index] = (char) (decodeTable[offset + index] ^ (index * decodeKey) ^ key);
                index++;
            } else {
                long l = decodeTable[offset / index];
                chars[index] = (char) (key & (index - decodeKey) * l);
                index += 64;
            }
        }
        return new String(chars);
    }

    static {
        initDecodeTable();
        instance = null;
        lastIndex = (pendingIndex + 67) % 128;
    }

    /**
     * Public and callable again; each call overwrites the key and replaces the table that
     * decodeString reads.
     */
    public static void initDecodeTable() {
        decodeKey = 1551485453378449910L;
        decodeTable = new char[]{};
    }
}
