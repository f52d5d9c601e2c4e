package com.lordatra.smi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.usage.AnalyticsReporter;

/**
 * The SDK's background service: logs in again when asked to, and sends the analytics when their
 * alarm goes off. It also keeps the SDK key the app logged in with.
 */
public class SmiIntentService extends IntentService {
    static final String ACTION_REAUTH = "com.lordatra.smi.action.REAUTH";
    static final String ACTION_BA_ANALYTICS_SEND = "com.lordatra.smi.action.BA_ANALYTICS_SEND";
    static final String ACTION_OLD_BA_ANALYTICS = "com.lordatra.smi.action.OLD_BA_ANALYTICS";

    private static String sdkKey = "";

    public SmiIntentService() {
        super("SmiIntentService");
    }

    public static void init(String key, String userEmail) {
        sdkKey = key;
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static Intent getBaAnalyticsSendIntent() {
        return new Intent(SmiManager.getInstance().getContext(), SmiIntentService.class)
                .setAction(ACTION_BA_ANALYTICS_SEND);
    }

    public static void sendReAuthEventIntent() {
        startSmiService(new Intent(SmiManager.getInstance().getContext(), SmiIntentService.class)
                .setAction(ACTION_REAUTH));
    }

    public static void sendOldBAnalyticsIntent() {
        startSmiService(new Intent(SmiManager.getInstance().getContext(), SmiIntentService.class)
                .setAction(ACTION_OLD_BA_ANALYTICS));
    }

    public static void startSmiService(Intent intent) {
        Context context = SmiManager.getInstance().getContext();
        if (context != null) {
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        try {
            if (ACTION_REAUTH.equals(action)) {
                ConnectivityHelper.sendEvent(this, SmiManager.getInstance().getPackageName());
            } else if (ACTION_BA_ANALYTICS_SEND.equals(action)) {
                AnalyticsReporter.getInstance().getUploadScheduler().upload();
            } else if (ACTION_OLD_BA_ANALYTICS.equals(action)) {
                AnalyticsReporter.getInstance().getUploadScheduler().resendPending();
            }
        } catch (Exception e) {
            SmiManager.logInfo(String.valueOf(e));
        }
    }
}
