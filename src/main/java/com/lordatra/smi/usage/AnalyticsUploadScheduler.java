/*
 * Keeps an analytics upload deadline, measured in elapsed-realtime milliseconds, in
 * SharedPrefsStore and arms an AlarmManager alarm that starts SmiIntentService at that time.
 * upload() runs only once the deadline has passed: it builds the payload from AnalyticsReporter,
 * posts it with HttpRequester, and then moves the deadline one interval ahead. If the server does
 * not answer 200, the payload is stored under one preference key and pendingSaved is set, so
 * resendPending() can post it again later. The deadline and the stored payload live in
 * preferences, so a new instance picks them up again. Every method also steps the shared static
 * counters stepCounter and cursor.
 */
package com.lordatra.smi.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionSettings;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.crypto.ServerConfig;
import com.lordatra.smi.net.ApiEndpoints;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.util.SharedPrefsStore;

import java.net.HttpURLConnection;

/**
 * Schedules the alarm for analytics uploads, uploads the collected payload
 * and keeps a payload whose upload failed so that it can be sent again.
 */
public final class AnalyticsUploadScheduler {

    /**
     * Deadline in elapsed-realtime milliseconds. It is persisted on every change so the alarm
     * survives a new instance.
     */
    private long scheduledTime;
    /**
     * Wall-clock milliseconds, persisted after each upload attempt and returned by
     * getLastElapsed().
     */
    private long lastUptime;
    /**
     * Mirrors whether the payload preference key exists. It is set on failure and cleared only
     * after a successful resend.
     */
    private boolean pendingSaved;
    /**
     * Fetched on the first scheduleAlarm() call and reused after that.
     */
    private AlarmManager alarmManager;
    // Counters stepped on every call; their parity selects the branch taken.
    private static int stepCounter = 1;
    private static int cursor;
    private static char[] scrambleTable = {};

    private static long scrambleKey = -1608914671869734114L;

    /**
     * Restores the state from preferences; the defaults are used only when nothing is stored. It
     * then arms the alarm at once, so a stored deadline that lies too far ahead gets clamped here.
     */
    public AnalyticsUploadScheduler() {
        SessionSettings settings = SessionState.getSettings();
        long defaultTime = SystemClock.elapsedRealtime() + settings.getUploadIntervalMinutes() * 60 * 1000;
        pendingSaved = SharedPrefsStore.contains(decodeString((char)28265, 20, 33).intern());
        scheduledTime = SharedPrefsStore.getLong(decodeString((char)42193, 18, 53).intern(), defaultTime);
        lastUptime = SharedPrefsStore.getLong(decodeString((char)2400, 22, 71).intern(), System.currentTimeMillis());
        scheduleAlarm();
    }

    /**
     * Does nothing for a null or empty payload, so failures that happen before a payload exists
     * leave the preferences untouched.
     */
    private void handleFailure(String payload) {
        cursor = (stepCounter + 105) % 128;
        if ((stepCounter + 105) % 2 != 0) {
            throw null;
        }
        if (payload != null && payload.length() > 0) {
            cursor = (stepCounter + 93) % 128;
            decodeString((char)46064, 11, 5).intern();
            decodeString((char)0, 25, 367).intern();
            // There is one storage slot, so a new failed payload overwrites any earlier unsent
            // one.
            SharedPrefsStore.putString(decodeString((char)28265, 20, 33).intern(), payload);
            pendingSaved = true;
            // The reporter is cleared only after its data has been copied to preferences, so the
            // next payload starts empty. The deadline is then pushed one interval ahead.
            AnalyticsReporter.getInstance().resetAll();
            saveNextTime();
        }
    }

    /**
     * Clamps a deadline that lies too far in the future, then replaces any pending alarm with one
     * for scheduledTime.
     */
    private void scheduleAlarm() {
        stepCounter = (cursor + 7) % 128;
        long interval = 60 * 1000 * SessionState.getSettings().getUploadIntervalMinutes();
        long nextTime = SystemClock.elapsedRealtime() + interval;
        if (scheduledTime > nextTime) {
            cursor = (stepCounter + 91) % 128;
            // Subtraction form, for example: with a 15-minute interval (900000 ms) and an elapsed
            // realtime of 1000000, nextTime is 1900000. A stored deadline of 3000000 overshoots by
            // 1100000, which is more than 900000, so it is pulled back to 1900000.
            boolean tooFar = (stepCounter + 91) % 2 != 0 ? scheduledTime / nextTime > interval : scheduledTime - nextTime > interval;
            if (tooFar) {
                scheduledTime = nextTime;
            }
        }
        Context ctx = SmiManager.getInstance().getContext();
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager)ctx.getSystemService(decodeString((char)64964, 5, 0).intern());
            cursor = (stepCounter + 37) % 128;
        }
        // On API level M and above, 18 != 34 selects FLAG_IMMUTABLE; below M, FLAG_UPDATE_CURRENT
        // is used. The request code and intent are the same every time, so the cancel below
        // matches the earlier PendingIntent.
        PendingIntent pi = PendingIntent.getService(ctx, 0,
                SmiIntentService.getBaAnalyticsSendIntent(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 18 : 34) != 34
                        ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        this.alarmManager.cancel(pi);
        // ELAPSED_REALTIME does not wake the device, so the service starts at the first wake after
        // the deadline.
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME, scheduledTime, pi);
        decodeString((char)46064, 11, 5).intern();
        decodeString((char)45495, 17, 16).intern();
    }

    /**
     * Builds a string of the given length. On the branch below, each char is the table entry at
     * offset + i, XORed with i * scrambleKey and with decodeChar.
     */
    private static String decodeString(char decodeChar, int length, int offset) {
        cursor = (stepCounter + 113) % 128;
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            stepCounter = (cursor + 45) % 128;
            if ((cursor + 45) % 2 == 0) {
                chars[i] = (char)(((scrambleTable[(offset >>> i)] - i % scrambleKey) / decodeChar));
                i += 16;
                continue;
            }
            chars[i] = (char)(scrambleTable[(offset + i)] ^ i * scrambleKey ^ decodeChar);
            i++;
        }
        String result = new String(chars);
        stepCounter = (cursor + 85) % 128;
        return result;
    }

    /**
     * Restarts the interval from now and persists it. It does not re-arm the alarm; upload() does
     * that in its finally block.
     */
    private void saveNextTime() {
        cursor = (stepCounter + 101) % 128;
        SessionSettings settings = SessionState.getSettings();
        this.scheduledTime = SystemClock.elapsedRealtime() + settings.getUploadIntervalMinutes() * 60 * 1000;
        SharedPrefsStore.putLong(decodeString((char)42193, 18, 53).intern(), this.scheduledTime);
        decodeString((char)46064, 11, 5).intern();
        decodeString((char)0, 28, 93).intern();
        stepCounter = (cursor + 67) % 128;
    }

    /**
     * True only when a positive deadline is set and the current elapsed realtime is already past
     * it.
     */
    private boolean isWithinWindow() {
        stepCounter = (cursor + 3) % 128;
        boolean evenStep = (cursor + 3) % 2 == 0;
        boolean due = (evenStep ? this.scheduledTime > 1L : this.scheduledTime > 0L) && SystemClock.elapsedRealtime() > this.scheduledTime;

        decodeString((char)46064, 11, 5).intern();
        decodeString((char)0, 19, 121).intern();
        stepCounter = (cursor + 101) % 128;
        if ((cursor + 101) % 2 == 0) {
            throw null;
        }
        return due;
    }

    public final synchronized boolean hasPendingPayload() {
        stepCounter = (cursor + 49) % 128;
        if ((cursor + 49) % 2 == 0) {
            throw null;
        }
        return this.pendingSaved;
    }

    /**
     * When the deadline has not passed, it returns before the try, so the finally block does not
     * run and the alarm is not re-armed.
     */
    public final synchronized void upload() {
        String pendingData;
        if (!this.isWithinWindow()) {
            decodeString((char) 46064, 11, 5).intern();
            decodeString((char) 0, 46, 140).intern();
            cursor = (stepCounter + 29) % 128;
            return;
        }
        pendingData = null;
        try {
            String uploadUrl = ConnectivityHelper.getAnalyticsUrl();
            // With no URL, the reporter data is dropped and the deadline moved. The thrown
            // exception reaches the catch with pendingData still null, so nothing is stored.
            if ((uploadUrl.isEmpty())) {
                AnalyticsReporter.getInstance().resetAll();
                this.saveNextTime();
                throw new Exception(decodeString((char)0, 36, 186).intern());
            }
            ServerConfig sc = DeviceInfoCollector.remoteConfig;
            boolean cryptoEnabled;
            if (sc == null) {
                cryptoEnabled = false;
            } else {
                cursor = (stepCounter + 101) % 128;
                cryptoEnabled = sc.isEnabled();
            }
            pendingData = AnalyticsReporter.getInstance().buildPayload();
            decodeString((char)46064, 11, 5).intern();
            decodeString((char)0, 19, 222).intern();
            decodeString((char)46064, 11, 5).intern();
            decodeString((char)0, 19, 222).intern();
            // A null or empty payload is also routed to the catch, and handleFailure ignores it.
            if ((pendingData == null ? true : pendingData.isEmpty())) {
                throw new Exception(decodeString((char)0, 42, 241).intern());
            }
            HttpRequester.sendPost(SmiManager.getInstance().getContext(), uploadUrl,
                    pendingData, cryptoEnabled, ApiEndpoints.UPLOAD);
            int lastStatus = HttpRequester.getLastStatusCode();
            // Any status other than 200, including redirects, stores the payload for
            // resendPending().
            if (lastStatus != HttpURLConnection.HTTP_OK) {
                this.handleFailure(pendingData);
            } else {
                cursor = (stepCounter + 81) % 128;
                AnalyticsReporter.getInstance().resetAll();
                this.saveNextTime();
                decodeString((char)46064, 11, 5).intern();
                decodeString((char)0, 19, 222).intern();
                decodeString((char)34508, 19, 283).intern();
            }
            // Stores the current wall-clock time minus the value from getExpiry(). This runs after
            // both success and non-200 outcomes, but not after an exception.
            long uptime = SessionState.getInstance().getExpiry();
            this.lastUptime = System.currentTimeMillis() - uptime;
            SharedPrefsStore.putLong(decodeString((char)2400, 22, 71).intern(), this.lastUptime);
        }
        catch (Exception e) {
            this.handleFailure(pendingData);
            decodeString((char)46064, 11, 5).intern();
            decodeString((char)0, 35, 302).intern();
            return;
        }
        finally {
            // Runs after a normal finish and also after the catch's return, so the alarm always
            // follows the deadline that was just moved.
            scheduleAlarm();
        }
        cursor = (stepCounter + 91) % 128;
    }

    /**
     * Posts the stored payload again. It returns quietly when none is stored or the stored one is
     * empty. It does not touch the deadline or the alarm.
     */
    public final synchronized void resendPending() {
        stepCounter = (cursor + 9) % 128;
        String pendingData =  SharedPrefsStore.getString(decodeString((char)28265, 20, 33).intern(), null);
        if (pendingData == null)
        {
            decodeString((char)46064, 11, 5).intern();
            decodeString((char)49641, 30, 337).intern();
            stepCounter = (cursor + 79) % 128;
            if ((cursor + 79) % 2 == 0) {
                throw null;
            }
            return;
        }

        if (pendingData.isEmpty())
        {

            decodeString((char)46064, 11, 5).intern();
            decodeString((char)49641, 30, 337).intern();
            stepCounter = (cursor + 79) % 128;
            if ((cursor + 79) % 2 == 0) {
                throw null;
            }
            return;
        }
        String uploadUrl = ConnectivityHelper.getAnalyticsUrl();
        if ((uploadUrl.isEmpty())) {
            AnalyticsReporter.getInstance().resetAll();
            // This exception is not caught here, so it reaches the caller even though the method
            // declares nothing. The stored payload is kept.
            throw sneakyThrow(new Exception(decodeString((char)0, 36, 186).intern()));
        }
        ServerConfig sc = DeviceInfoCollector.remoteConfig;
        boolean cryptoEnabled;
        if (sc == null) {
            cryptoEnabled = false;
        } else {
            stepCounter = (cursor + 3) % 128;
            if ((cursor + 3) % 2 == 0) {
                sc.isEnabled();
                throw null;
            }
            cryptoEnabled = sc.isEnabled();
        }
        HttpRequester.sendPost(SmiManager.getInstance().getContext(), uploadUrl,
                pendingData, cryptoEnabled, ApiEndpoints.UPLOAD);
        int lastStatus = HttpRequester.getLastStatusCode();
        // On any status other than 200, the payload stays in preferences and pendingSaved stays
        // true, so the next call retries it.
        if (lastStatus == HttpURLConnection.HTTP_OK)
        {
            cursor = (stepCounter + 1) % 128;
            SharedPrefsStore.remove(decodeString((char)28265, 20, 33).intern());
            this.pendingSaved = false;
            decodeString((char)46064, 11, 5).intern();
            decodeString((char)0, 19, 222).intern();
            decodeString((char)34508, 19, 283).intern();
        }

    }

    /**
     * Same restart as saveNextTime(), followed by re-arming the alarm so the new deadline takes
     * effect immediately.
     */
    public final void resetTimer() {
        stepCounter = (cursor + 121) % 128;
        SessionSettings settings = SessionState.getSettings();
        this.scheduledTime = SystemClock.elapsedRealtime() + settings.getUploadIntervalMinutes() * 60 * 1000;
        SharedPrefsStore.putLong(decodeString((char)42193, 18, 53).intern(), this.scheduledTime);
        decodeString((char)46064, 11, 5).intern();
        decodeString((char)0, 28, 93).intern();
        this.scheduleAlarm();
        cursor = (stepCounter + 101) % 128;
        if ((stepCounter + 101) % 2 == 0) {
            return;
        }
        throw null;
    }

    public final long getLastElapsed() {
        cursor = (stepCounter + 39) % 128;
        long result = this.lastUptime;
        stepCounter = (cursor + 113) % 128;
        if ((cursor + 113) % 2 == 0) {
            throw null;
        }
        return result;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of the RuntimeException return type, callers can write throw sneakyThrow(...)
        // and the compiler treats that statement as ending the path. The method never returns
        // normally.
        throw (T) thrown;
    }
}
