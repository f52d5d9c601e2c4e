/*
 * Starts the sponsored-data SDK with this class as its state listener, and relays each state
 * change to a single static ISdStateChanged callback. onChange first maps the state to the stored
 * sd_status code, so preferences stay current even when no activity is registered. Static fields
 * hold the application context and the two callbacks; registering replaces the previous callback,
 * and unregistering sets it to null. attachBaseContext gives each process whose name differs from
 * the package its own WebView data directory.
 */
package com.ixvoza.sd4all;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;
import com.ixvoza.sd4all.ui.IAppBackground;
import com.ixvoza.sd4all.ui.ISdStateChanged;
import com.ixvoza.sd4all.utils.PreferenceManager;

public class SDAllApplication extends Application implements SdStateChangeListener {
    private final static String TAG = "[dmi]SDAllApp";
    /**
     * Set in onCreate, so getContext returns null before that, for example during
     * attachBaseContext.
     */
    private static Context mContext;

    private static IAppBackground mAppBackground;
    private static ISdStateChanged mSdStateChanged;

    public final static String API_KEY = "YOUR_API_KEY";

    public static Context getContext() {
        return mContext;
    }

    /**
     * Finds the entry whose pid matches this process. Returns null for a null context, when no
     * entry matches, or when any exception is caught, such as a null process list.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void initWebViewDataDirectory(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!TextUtils.isEmpty(processName)) {
                if (!context.getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }

        }
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public static void registerAppStatus(IAppBackground iBackground) {
        mAppBackground = iBackground;
    }

    public static void registerSdStateCallback(ISdStateChanged iSdStateChanged) {
        mSdStateChanged = iSdStateChanged;
    }

    public static void unRegisterAppStatus() {
        mAppBackground = null;
    }

    public static void unRegisterSdStateCallback() {
        mSdStateChanged = null;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate in every process of the app, so the suffix is set
        // before anything there can create a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initWebViewDataDirectory(this);

        }

    }

    @Override
    public void onChange(SmiResult result) {
        // Stored status: 1 = wifi, 2 = sponsored data available, 3 = not available
        if (result.getSdState() == SdState.SD_AVAILABLE) {
            PreferenceManager.getInstance().setInt("sd_status", 2);
        } else if (result.getSdState() == SdState.SD_NOT_AVAILABLE) {
            PreferenceManager.getInstance().setInt("sd_status", 3);
        } else if (result.getSdState() == SdState.WIFI) {
            PreferenceManager.getInstance().setInt("sd_status", 1);
        }
        Log.i(TAG, "onChange(): " + result.getSdState() + ", Reason: " + result.getSdReason().name());

        // Forwarded only while an activity is registered; WIFI and any other state are passed on
        // as well, and the receiver decides what to show.
        if (mSdStateChanged != null) {
            mSdStateChanged.onSdStateChanged(result.getSdState(), result.getSdReason());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        // Passing this registers onChange for later state results; the notification icon is the
        // same drawable MyService uses.
        SmiVpnSdk.initSponsoredData(API_KEY, this, R.drawable.ic_logo_notification, MessagingType.NOTIFICATION,
                false);
    }
}
