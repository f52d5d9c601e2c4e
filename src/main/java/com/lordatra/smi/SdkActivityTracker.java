/*
 * Keeps the SDK's notification and enabled state in step with whether one of the app's activities
 * is in the foreground, by reacting to Android activity lifecycle callbacks. Resuming an activity
 * records it, registers VPN listeners, may open the VPN permission screen and cancels pending
 * background tasks. Pausing or destroying an activity schedules a delayed status check and a later
 * disable. The static resumedActivity and the manager's reconnecting flag decide which of these
 * paths run.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.internal.SdStateMonitor;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.status.StatusStrings;
import com.lordatra.smi.ui.VpnPermissionActivity;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Executes actions on Activity callbacks so the SDK can keep the notification updated
 */
public final class SdkActivityTracker implements Application.ActivityLifecycleCallbacks {

    // Delays for checking the activity state after a pause/destroy event
    private static final int ACTIVITY_CHECK_DELAY_SHORT_MS = 200;
    /**
     * The grace period before the SDK is disabled: a resume within it cancels the stop task, so
     * moving between activities does not turn the SDK off.
     */
    private static final int ACTIVITY_CHECK_DELAY_LONG_MS = 2000;


    /**
     * Fallback for getCurrentActivity when no activity is resumed; set only through
     * setCurrentActivity.
     */
    private Activity currentActivity;

    private Handler mainHandler = new Handler();
    private Handler delayHandler = new Handler();
    /**
     * Static, so all tracker instances share it; set on each resume and cleared on each pause, so
     * a non-null value means an activity is in the foreground.
     */
    private static Activity resumedActivity;

    /**
     * Kept so a newer schedule or a resume can cancel the queued callbacks; otherwise an old check
     * could mark the manager inactive after the user came back.
     */
    private ActivityCheckTask pendingActivityTask;
    private DelayedStopTask pendingStopTask;

    /**
     * Consumed by the next resume, which resets it before starting the permission screen, so each
     * request opens the screen once.
     */
    public static boolean vpnPermissionPending = false;

    /**
     * Hooks the singleton monitors into VpnStatus so they receive state changes and log entries.
     */
    public static void registerVpnListeners() {
        // add listeners
        VpnStatus.addStateListener(VpnStateMonitor.getInstance());
        VpnStatus.addLogListener(SdStateMonitor.getInstance());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Don't update notification when reconnecting
        if (com.lordatra.smi.SmiManager.getInstance().isReconnecting()){
            return;
        }

        // Only when the helper reports availability is the result for code 100008 stored in the
        // notifier, the notification cleared and the result handled for this activity.
        if (ConnectivityHelper.isAvailable()){
            SmiResult result = ConnectivityHelper.buildResult(100008);
            // Exceptions from logging or notification work are printed and swallowed so they do
            // not interrupt activity creation.
            try {
                Log.i(decodeString((byte) 23, 1060913098, (short) 15, -80, -1090218742).intern(),
                        decodeString((byte) 109, 1060913089, (short) 117, -79, -1090218724).intern());
                SmiManager.getInstance();
                SdNotifier.setResult(result);
                SdNotifier.clear(activity);
                ConnectivityHelper.handleResult(activity, result,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy acts only while a reconnect is in progress; otherwise it returns at once and
        // leaves scheduling to the pause callback.
        if (!com.lordatra.smi.SmiManager.getInstance().isReconnecting()){
            return;
        }
        if (ConnectivityHelper.isAvailable()) {
            SdNotifier.clear(activity);
        }
        scheduleActivityCheck(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared first so getCurrentActivity falls back to currentActivity and a later destroy
        // during a reconnect sees no resumed activity.
        resumedActivity = null;
        if (!com.lordatra.smi.SmiManager.getInstance().isReconnecting()) {
            scheduleActivityCheck(activity);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
		/*
		 * adding listeners to vpn status
		 */
        if (!com.lordatra.smi.SmiManager.getInstance().isReconnecting()){
            registerVpnListeners();
        }

        if (vpnPermissionPending)
        {
            vpnPermissionPending = false;
            Intent intent = new Intent(activity, VpnPermissionActivity.class);
            // Starts the permission screen from a non-activity-task context and clears any
            // activities stacked above an existing instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        com.lordatra.smi.SmiManager.getInstance().active = true;
        com.lordatra.smi.SmiManager.getInstance().refreshState(activity);
        // Cancelling both tasks makes a quick pause and resume harmless: a pause at t=0 queues a
        // check at 200 ms and a disable at 2000 ms, and a resume at 100 ms removes both.
        if (pendingStopTask != null) {
            mainHandler.removeCallbacks(pendingStopTask);
        }
        if (pendingActivityTask != null) {
            delayHandler.removeCallbacks(pendingActivityTask);
        }
        // Re-enables the SDK in case the stop task already ran while the app was in the
        // background.
        if (!com.lordatra.smi.SmiManager.getInstance().isEnabled()) {
            com.lordatra.smi.SmiManager.getInstance().setEnabled(true);
        }

        StatusStrings.setContext(activity);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Schedule a check of the resumed activity at different intervals
     */
    private void scheduleActivityCheck(Activity activity) {
        if (pendingActivityTask != null) {
            delayHandler.removeCallbacks(pendingActivityTask);
        }
        pendingActivityTask = new ActivityCheckTask(activity);

        // When not reconnecting, the check waits 200 ms. While reconnecting, it runs on the next
        // loop pass only if no activity is resumed, and is otherwise not posted; the stop task is
        // scheduled either way.
        if (!com.lordatra.smi.SmiManager.getInstance().isReconnecting()){
            delayHandler.postDelayed(pendingActivityTask, ACTIVITY_CHECK_DELAY_SHORT_MS);
        } else if (resumedActivity == null) {
            // while reconnecting, check right away only when no activity is resumed
            delayHandler.postDelayed(pendingActivityTask, 0L);
        }

        if (pendingStopTask != null) {
            mainHandler.removeCallbacks(pendingStopTask);
        }
        pendingStopTask = new DelayedStopTask();
        mainHandler.postDelayed(pendingStopTask, ACTIVITY_CHECK_DELAY_LONG_MS);
    }

    public final class ActivityCheckTask implements Runnable {
        private Activity activity;

        public ActivityCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Marks the manager inactive before it checks the status for the activity that was
            // paused or destroyed.
            com.lordatra.smi.SmiManager.getInstance().active = false;
            com.lordatra.smi.SmiManager.getInstance().checkStatus(this.activity);
        }
    }

    public final class DelayedStopTask implements Runnable {
        @Override
        public void run() {
            com.lordatra.smi.SmiManager.getInstance().setEnabled(false);
        }
    }

    public final void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public final Activity getCurrentActivity() {
        // Prefers the resumed activity and falls back to the value given to setCurrentActivity,
        // which may be null.
        Activity activity = resumedActivity;
        if (activity == null) {
            return this.currentActivity;
        }
        return activity;
    }

    private static int decodeShift;
    private static byte[] encodedBytes;
    private static short[] encodedShorts;
    private static int keyOffset;
    private static int xorOffset;

    /**
     * The length is defaultValue plus decodeShift, or is read from the table at xorOffset + offset
     * when that sum is -1. The first char is key plus keyOffset, and each later char adds the next
     * table entry (read backwards from k, shifted by simpleShift) XORed with quickKey.
     */
    private static String decodeString(byte quickKey, int key, short simpleShift, int defaultValue, int offset) {
        StringBuilder builder = new StringBuilder();
        int shift = decodeShift;
        int length = defaultValue + shift;
        // a length of -1 means the length is stored in the encoded data
        boolean storedLength = length == -1;

        if (storedLength) {
            byte[] byteArr = encodedBytes;
            if (byteArr != null) {
                // The casts wrap the stored length to the width of the table's element type.
                length = (byte) (byteArr[xorOffset + offset] + shift);
            } else {
                length = (short) (encodedShorts[xorOffset + offset] + shift);
            }
        }

        // A zero or negative length yields an empty string.
        if (length > 0) {
            int k = offset + length - 2 + xorOffset + (storedLength ? 1 : 0);
            char currentChar = (char) (key + keyOffset);
            builder.append(currentChar);

            for (int a = 1; a < length; a++) {
                // decrypt the next char
                short nextChar;
                byte[] byteArr = encodedBytes;
                if (byteArr != null) {
                    nextChar = (byte) (byteArr[k] + simpleShift);
                } else {
                    nextChar = (short) (encodedShorts[k] + simpleShift);
                }
                k--;
                // Char arithmetic wraps modulo 65536, so overflow stays within the char range.
                currentChar += nextChar ^ quickKey;

                builder.append(currentChar);
            }

        }
        return builder.toString();
    }

    /**
     * Sets the static keys and table; encodedShorts is never assigned and stays null, so
     * decodeString reads from encodedBytes.
     */
    public static void initEncodedData() {
        keyOffset = -1060913007;
        decodeShift = 99;
        encodedBytes = new byte[] {-121, 87, -103, -86, 85, -119, -122, -70, 98, -124, -94, -105, -95, 67, -106, -93, 71, 108, 45,
                43, -93, 37, -99, 65, 84, -125, -105, 16, 6, -39, -46, 8, 13, -6, -55, -9, 38, -64, -36, -2, -46, -44,
                -36, 15, 15, 11, 9, -5, -44, 92, 29, 41, -7, 28, -13, 29, 29, -5, -23, 76, -19, 42, -18, 9, -41, -24,
                -126, -39, -42, 125, -122, -99, -61, -127, -125, -53, -119, -47, 109, -102, -85, -41, -75, -86, -74, 80,
                75, -115, 63, 65, -87, 71, -81, 75, 90, -119, -75, -123, -122, -122, -112, -108, -95, 103, -117, -103,
                -127, -109, 123, -97, -80, 97, -123, -52, -49, 92, -45, 97, -46, 94, 88, 117, -77, -49, 94, -52, 99,
                -49, 0, 0, 0, 0, 0, 0, 0, 0};
        xorOffset = 1090218769;

    }

    /**
     * Runs when the class loads, so the tables are filled before any callback calls decodeString.
     */
    static
    {
        // initialize strings
        initEncodedData();
    }
}
