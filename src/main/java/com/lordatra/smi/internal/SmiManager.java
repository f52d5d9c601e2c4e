/*
 * Singleton controller that stores start settings, launches and stops a VPN worker thread, and
 * tracks an availability state that it reports to registered listeners. configureAndStart or
 * startVpnFromContext record the package, context, session and messaging type; checkSdkAndStart
 * gates on API 22, and initAndStart stores the values and starts a VpnStartThread. stopSd,
 * stopVpnService and resumeVpn handle stopping and starting again, coordinated through
 * mPendingStart and mRestartPending. Every path that starts or stops work first reads this
 * process's status line and does nothing when it contains "openvpn", so only other processes drive
 * the VPN. Log and key texts come from decode, whose table the static initializer loads before
 * anything else runs.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SdkActivityTracker;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.crypto.SingletonFlag;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.util.SharedPrefsStore;
import com.lordatra.smi.vpnwatch.VpnQualityMonitor;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.VpnCore;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmiManager {

    /**
     * XOR key used by decode; set only by loadStrings.
     */
    private static long sKey;
    /**
     * Table of 724 chars that decode indexes by offset; it must be filled before any decode call.
     */
    private static char[] sEncodedChars;
    private static final String sLogTag;
    private static SmiManager sInstance = null;

    static {
        loadStrings();
        sLogTag = decode(719, '\u686e', 5).intern() + SmiManager.class.getCanonicalName();
    }

    /**
     * One tracker per manager; it is registered at most once as the Application's lifecycle
     * callback and also receives activities passed to trackActivity.
     */
    private final SdkActivityTracker mActivityTracker = new SdkActivityTracker();

    /**
     * Set when startVpnThread launches a worker and cleared by stopSd; readers use
     * isStartRequested.
     */
    private boolean mStartRequested;
    private Context mContext;
    private String mPackageId;
    /**
     * Package the worker thread is started for: a copy of mPackageId in startVpnThread, or the
     * packageId given to initAndStart; resumeVpn reuses it.
     */
    private String mTargetPackage;
    private int mSessionId;

    /**
     * Both states start as SD_NOT_AVAILABLE; commitState copies the current state into the
     * previous one before each state change.
     */
    private SdState mCurrentState = SdState.SD_NOT_AVAILABLE;
    private SdState mPreviousState = SdState.SD_NOT_AVAILABLE;

    /**
     * Static and synchronized so listeners outlive any one call; notifyListeners iterates over a
     * copy instead of the live list.
     */
    private static List<SdStateChangeListener> sListeners
            = Collections.synchronizedList(new ArrayList<SdStateChangeListener>());

    private VpnType mVpnType;
    private SmiResult mLastResult = null;
    /**
     * When true, initAndStart and resumeVpn return without starting; stopSd sets it and
     * startVpnThread clears it.
     */
    private boolean mPendingStart;
    /**
     * Records whether the last stopVpnService call asked for a later restart; resumeVpn clears it
     * after starting a worker.
     */
    private boolean mRestartPending = false;
    private MessagingType mMessagingType = MessagingType.NONE;
    /**
     * Messaging type saved by configureAndStart and reused by startVpn and startVpnWithArgs;
     * mMessagingType holds the one last applied by initAndStart.
     */
    private MessagingType mStartMessagingType;
    private List<String> mExtraPackages;
    /**
     * Owner package of the last start; it scopes the shared-preferences key and decides whether
     * stopSd leaves a start pending.
     */
    private String mOwnerPackage = null;

    private String mFallbackPackage;
    private boolean mSdEnabled;
    private boolean mLifecycleRegistered;

    /**
     * Private constructor for the class.
     */
    private SmiManager() {
        mSdEnabled = false;
        mFallbackPackage = null;
    }

    /**
     * Gets instance of SmiManager
     *
     * @return SmiManager instance
     */
    public synchronized static SmiManager getInstance() {
        // Lazy creation under the class lock, so concurrent first calls share one instance.
        if (sInstance == null) {
            sInstance = new SmiManager();
        }
        return sInstance;
    }

    /**
     * Adds a SdStateChangeListener
     *
     * @param listener listener to add
     */
    public static void addListener(SdStateChangeListener listener) {
        // Skips listeners already present by equals, so a listener is called once per
        // notifyListeners from this list.
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    /**
     * Shows a centered toast with enlarged text
     *
     * @param message  text to show
     * @param duration toast duration
     */
    public static void displayToast(String message, int duration) {
        // Uses the singleton's stored context, so a start method must have set it first.
        Context ctx = SmiManager.getInstance().mContext;
        SpannableStringBuilder withSize = new SpannableStringBuilder(message);
        // The span covers the whole message and scales its text to 1.35 times the normal size.
        withSize.setSpan(new RelativeSizeSpan(1.35f), 0, message.length(), 0);
        Toast toast = Toast.makeText(ctx, withSize, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * @return true if the VPN is currently active
     */
    public static boolean isVpnActive() {
        return VpnStatus.isVPNActive();
    }

    /**
     * Disables SMI
     */
    public static void disableSmi() {
        SingletonFlag.getInstance().setEnabled(false);
    }

    /**
     * @return the text for the current mobile network's generation: one for LTE, one for the 2G
     *         types, one for the 3G types, and a default for other types and above Android 10
     */
    public static String getNetworkGeneration() {
        // From API 30 on the default text is returned without querying TelephonyManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return decode(615, '\0', 7).intern();
        } else {
            // The context comes from the public SmiManager in the parent package, not from this
            // class's mContext.
            TelephonyManager telephonyManager = (TelephonyManager) com.lordatra.smi.SmiManager.getInstance().getContext()
                    .getSystemService(decode(622, '\ufa3d', 5).intern());
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return decode(631, '\0', 2).intern();
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return decode(627, '\0', 2).intern();
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return decode(629, '\u2647', 2).intern();
                default:
                    return decode(615, '\0', 7).intern();
            }
        }
    }

    // Notifies the context, if it is a listener, and all registered listeners
    public static void notifyListeners(Context ctx, SmiResult result) {
        // A context that is itself a listener is called first; if it is also in sListeners it is
        // called twice.
        if (ctx instanceof SdStateChangeListener) {
            SdStateChangeListener listener = (SdStateChangeListener) ctx;
            listener.onChange(result);
        }

        // Iterating a snapshot lets listeners add or remove listeners inside onChange without a
        // ConcurrentModificationException.
        for (SdStateChangeListener listener : new ArrayList<>(sListeners)) {
            listener.onChange(result);
        }
    }

    public static int getCurrentCount() {

        // Returns VpnQualityMonitor's state code unchanged and logs it under sLogTag.
        int vpnStatus = VpnQualityMonitor.getInstance().getStateCode();

        Log.i(sLogTag, decode(665, '\0', 30).intern() + vpnStatus);

        return vpnStatus;
    }

    public static void clearSmiSession() {
        // Delegates to startSmiService on the public SmiManager in the parent package.
        com.lordatra.smi.SmiManager.getInstance().startSmiService();
    }

    public static void handleMessageUrl(String message) {
        com.lordatra.smi.SmiManager.getInstance().setUrl(message);
    }

    public static void sendServiceCommand() {
        // Result is discarded; the public SmiManager is only fetched before the info log.
        com.lordatra.smi.SmiManager.getInstance();
        final String message = decode(695, '\0', 3).intern();
        com.lordatra.smi.SmiManager.logInfo(message);
    }

    public static boolean isSupportedDevice() {
        return ConnectivityHelper.checkSupported();
    }

    public static void initSdk() {
        SdkActivityTracker.registerVpnListeners();
    }

    public static void logWarning(String message) {
        SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                SmiLogger.getLevel(SmiLogger.levels.WARN), message, -1);
    }

    public static void logInfo(String message) {
        SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                SmiLogger.getLevel(SmiLogger.levels.INFO), message, -1);
    }

    // Fills the packed character table used by decode
    public static void loadStrings() {
        try {
            // The 1448 chars are converted one byte each through ISO-8859-1, and the resulting
            // 1448 bytes are read as 724 big-endian chars.
            sKey = -7275026552897032198L;
            char[] chars = new char[724];
            ByteBuffer.wrap(new String(new char[1448])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 724);
            sEncodedChars = chars;
        } catch (Throwable t) {
            // sneakyThrow rethrows any failure, including checked exceptions, unchanged from the
            // static initializer's path.
            throw sneakyThrow(t);
        }
    }

    // Decodes a string from the packed character table
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            // Each output char is table[offset + i] XOR (i * sKey) XOR mask, cut to 16 bits;
            // offset + length must stay within 724, and the largest call, 719 with length 5, ends
            // exactly at 724.
            chars[index] = (char) (sEncodedChars[offset + index] ^ index * sKey ^ mask);
            index++;
        }
        return new String(chars);
    }

    // Reads the first line of this process's proc entry
    private static String readProcessStatusLine() {
        // The path is a decoded prefix, this process's pid, and a decoded suffix.
        File file = new File(decode(53, '\0', 6).intern() + android.os.Process.myPid()
                + decode(59, '\ua1d1', 8).intern());
        String line;
        // Only the first line is read and trimmed; an IOException becomes a RuntimeException, so
        // callers get an unchecked failure.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            line = reader.readLine().trim();
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return line;
    }

    private static boolean isAppInstalled(String packageName) {
        // Returns true only if the package exists and carries FLAG_SYSTEM or
        // FLAG_UPDATED_SYSTEM_APP; an empty name or an unknown package gives false.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                ApplicationInfo info = com.lordatra.smi.SmiManager.getInstance().getContext().getPackageManager()
                        .getApplicationInfo(packageName, 0);
                if (info != null) {
                    int flag = info.flags;
                    if ((flag & ApplicationInfo.FLAG_SYSTEM) != 0
                            || (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {

                        decode(212, '\0', 17).intern();
                        decode(229, '\0', 3).intern();
                        return true;
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            decode(190, '\ud6eb', 22).intern();
        }

        decode(212, '\0', 17).intern();
        decode(229, '\0', 3).intern();
        return false;
    }

    public final SdState getPreviousState() {
        return mPreviousState;
    }

    // Owner log
    public final void logOwnerMessage(String msg) {
        // Logs at WARN under the CORE tag only when ConnectivityHelper accepts the owner package.
        if (ConnectivityHelper.checkPackage(mOwnerPackage)) {
            SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.CORE),
                    SmiLogger.getLevel(SmiLogger.levels.WARN), msg, -1);
        }
    }

    public final void setSdEnabled(boolean flag) {
        mSdEnabled = flag;
    }

    public final boolean isInstallerTrusted(String targetPkg, boolean testMode) {
        // Result starts false, so a failure before any check still answers false.
        boolean b = false;
        String trustedInstaller = decode(67, '\0', 19).intern();
        try {
            com.lordatra.smi.SmiManager instance = com.lordatra.smi.SmiManager.getInstance();
            String packageName = instance.getContext().getPackageName();
            // With no target given, this app's package is checked; if Freezone is off and a
            // different owner package is set, the stored fallback package is checked instead.
            if (targetPkg == null) {
                targetPkg = packageName;
                if (!FreezoneManager.getInstance().isEnabled() && !TextUtils.isEmpty(mOwnerPackage)
                        && !targetPkg.equalsIgnoreCase(mOwnerPackage)) {
                    decode(649, '\u1934', 16).intern();
                    targetPkg = mFallbackPackage;
                }
            }

            decode(86, '\u9b98', 25).intern();
            String installerName = instance.getContext().getPackageManager().getInstallerPackageName(targetPkg);
            decode(111, '\u5abc', 17).intern();

            if (!TextUtils.isEmpty(installerName)) {
                // Installer match is case-insensitive against a decoded constant; a null or empty
                // installer name skips the match.
                b = installerName.equalsIgnoreCase(trustedInstaller);
                if (testMode) {
                    com.lordatra.smi.SmiManager.logEvent(decode(128, '\u5838', 15).intern() + installerName, SmiLogger.tags.VPN);
                }
            }

            // A system or updated system app counts as trusted even when its installer does not
            // match.
            if (!b) {
                if (isAppInstalled(targetPkg)) {
                    b = true;
                }
            }
        } catch (Throwable t) {
            decode(143, '\0', 32).intern();
        }

        decode(175, '\uece3', 15).intern();
        return b;
    }

    public final String getPackageId() {
        return mPackageId;
    }

    public final int getSavedSessionId() {
        // Key is the decoded prefix combined with mOwnerPackage, so each owner package has its own
        // stored int; -1 means nothing is stored.
        String key = SharedPrefsStore.withPrefix(decode(599, '\0', 16).intern(), mOwnerPackage);
        return SharedPrefsStore.getInt(key, -1);
    }

    public final synchronized void publishLastResult() {
        decode(262, '\0', 25).intern();
        String message = decode(287, '\ufa06', 12).intern();

        if (ConnectivityHelper.checkPackage(mOwnerPackage)) {
            SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.PENDING),
                    SmiLogger.getLevel(SmiLogger.levels.MESSAGE), message, -1);
        }
        // Passes mLastResult as it stands, null if setLastResult was never called.
        SdNotifier.notifyResult(mLastResult);
        notifyListeners(mContext, mLastResult);
    }

    public final void clearStoredPackage() {
        String key = SharedPrefsStore.withPrefix(decode(599, '\0', 16).intern(), mOwnerPackage);
        SharedPrefsStore.remove(key);
    }

    public final SdState getSdState() {
        return mCurrentState;
    }

    public final void startVpn(String ownerPkg) {
        // Uses the values stored by configureAndStart, which must run first because mContext is
        // dereferenced on the start path.
        com.lordatra.smi.SmiManager.getInstance().setReconnecting(true);
        checkSdkAndStart(mPackageId, mContext, mSessionId, mStartMessagingType, null, ownerPkg, VpnType.IN_APP);
    }

    public final void startVpnWithArgs(String ownerPkg, List<String> extraPackages) {
        com.lordatra.smi.SmiManager.getInstance().setReconnecting(true);
        checkSdkAndStart(mPackageId, mContext, mSessionId, mStartMessagingType, extraPackages, ownerPkg, VpnType.IN_APP);
    }

    public final synchronized void stopVpnService(boolean restartRequested) {
        String proc_status = readProcessStatusLine();
        // Returns early in a process whose status line contains "openvpn", so the stop intent is
        // sent only from other processes.
        if (proc_status.contains("openvpn")) {
            return;
        }

        decode(299, '\uc12a', 9).intern();
        Intent im = SmiVPNHandler.getStopIntent(mContext);
        SmiVPNHandler.startSmiService(mContext, im);
        // Restart flag is recorded only after the stop intent is sent; resumeVpn clears it.
        mRestartPending = restartRequested;
    }

    /**
     * Starts the VPN thread for the configured package unless the VPN process
     * or the VPN is already running
     */
    public final void startVpnThread() {
        // Resets the target to the configured package, dropping any packageId passed earlier to
        // initAndStart.
        mTargetPackage = mPackageId;
        registerLifecycleCallbacks();
        decode(397, '\0', 18).intern();
        if (mTargetPackage == null || mTargetPackage.isEmpty()) {
            String msg = decode(476, '\u747d', 44).intern();
            SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                    SmiLogger.getLevel(SmiLogger.levels.INFO), msg, -1);
            decode(520, '\u7e32', 28).intern();
            return;
        }

        String proc_status = readProcessStatusLine();

        if (proc_status.contains("openvpn")) {
            return;
        }

        // Clearing happens only after the package and process checks, so an early return leaves a
        // stop-set pending flag in place.
        mPendingStart = false;
        if (VpnStatus.isVPNActive()) {
            decode(444, '\u645c', 32).intern();
            return;
        }

        String msg = decode(415, '\u51b6', 29).intern();
        SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                SmiLogger.getLevel(SmiLogger.levels.INFO), msg, -1);
        // Null owner package here, unlike resumeVpn and initAndStart, which pass mOwnerPackage.
        mStartRequested = true;
        // Return value is unused; only the call's side effects matter before the thread starts.
        VpnQualityMonitor.getInstance();
        new VpnStartThread(mTargetPackage, mContext, null).start();
    }

    public final boolean isSdEnabled() {
        return mSdEnabled;
    }

    public final String getFallbackPackage() {
        decode(649, '\u1934', 16).intern();
        return mFallbackPackage;
    }

    public final boolean isRestartPending() {
        return mRestartPending;
    }

    public final synchronized void reportUnavailable(SdReason reason) {
        decode(232, '\ubd2d', 30).intern();
        // Previous state is saved before the current one becomes SD_NOT_AVAILABLE, so
        // getPreviousState reports the state before this call.
        commitState();
        setSdState(SdState.SD_NOT_AVAILABLE);
        SmiResult result = new SmiResult();
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        result.setSdReason(reason);
        // Only listeners hear this; neither SdNotifier nor mLastResult is touched.
        notifyListeners(mContext, result);
    }

    public final void setStartRequested(boolean flag) {
        mStartRequested = flag;
    }

    public final List<String> getExtraPackages() {
        return mExtraPackages;
    }

    public final MessagingType getMessagingType() {
        return mMessagingType;
    }

    public final int getSessionId() {
        return mSessionId;
    }

    public final SdkActivityTracker getActivityTracker() {
        return mActivityTracker;
    }

    public final void setStatusCodeValue(int value) {
        // Writes under the same per-owner key that getSavedSessionId reads and clearStoredPackage
        // removes.
        String key = SharedPrefsStore.withPrefix(decode(599, '\0', 16).intern(), mOwnerPackage);
        SharedPrefsStore.putInt(key, value);
    }

    public final synchronized void setSdState(SdState state) {
        mCurrentState = state;
    }

    /** Gives the last result another reason. */
    public final synchronized void setSdReason(SdReason reason) {
        // Changes the stored result object in place; with no last result nothing happens.
        if (mLastResult != null) {
            mLastResult.setSdReason(reason);
        }
    }

    public final void setLastResult(SmiResult message) {
        mLastResult = message;
    }

    public final void setFallbackPackage(String fbPackage) {
        decode(633, '\0', 16).intern();
        mFallbackPackage = fbPackage;
    }

    public final boolean isStartRequested() {
        return mStartRequested;
    }

    public final void stopSd() {
        decode(548, '\0', 17).intern();
        // Pending stays true only when an owner package is set and differs, ignoring case, from
        // the context's package; example: owner "a.b" with context package "c.d" blocks
        // initAndStart and resumeVpn until startVpnThread runs.
        mPendingStart = true;
        if (mOwnerPackage != null) {
            // mContext must be set whenever an owner package is.
            if (mOwnerPackage.equalsIgnoreCase(mContext.getPackageName())) {
                mPendingStart = false;
            }
        } else {
            mPendingStart = false;
        }

        mStartRequested = false;
        SmiResult res = new SmiResult();
        res.setSdState(SdState.SD_NOT_AVAILABLE);
        res.setSdReason(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL);
        // SdNotifier hears the stop before the state changes, while listeners are told only after
        // the stop intent is sent.
        SdNotifier.notifyResult(res);
        commitState();
        setSdState(res.getSdState());

        String message2 = decode(565, '\0', 28).intern();
        SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                SmiLogger.getLevel(SmiLogger.levels.INFO), message2, -1);
        // false means the stop is not marked for restart.
        stopVpnService(false);
        notifyListeners(mContext, res);
    }


    public final boolean hasVpnPermission() {
        boolean infoNeeded = false;
        if (mContext != null) {
            // VpnService.prepare returns null once the user has consented, so true means the VPN
            // can start without asking.
            Intent intent = VpnService.prepare(mContext);
            if (intent != null) {
                // Need to get vpn permissions
                return infoNeeded;
            } else {
                // permissions already granted
                return !infoNeeded;
            }
        }

        return false;
    }

    public final Context getContext() {
        return mContext;
    }

    public final void registerLifecycleCallbacks() {

        // Only an Application context can register callbacks; a non-Application context stored by
        // configureAndStart leaves this a no-op until initAndStart stores the application context.
        if (!mLifecycleRegistered && mContext instanceof Application) {
            // In an "openvpn" process the flag stays false, so a later call may still register.
            if (!readProcessStatusLine().contains("openvpn")) {
                mLifecycleRegistered = true;
                ((Application) mContext).registerActivityLifecycleCallbacks(mActivityTracker);
            }
        }
    }

    public final VpnType getVpnType() {
        return mVpnType;
    }

    /**
     * Starts the VPN thread again unless a start is pending or the VPN process is running
     */
    public final synchronized void resumeVpn() {
        // A stop from another owner blocks resumption until startVpnThread clears the flag.
        if (mPendingStart) {
            decode(308, '\u3946', 26).intern();
            String message = decode(334, '\u8e86', 25).intern();
            SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                    SmiLogger.getLevel(SmiLogger.levels.INFO), message, -1);
            return;
        }

        String proc_status = readProcessStatusLine();

        if (proc_status.contains("openvpn")) {
            return;
        }

        // Needs a target from an earlier start and a stored context; otherwise nothing starts and
        // mRestartPending keeps its value.
        if (mTargetPackage != null && !mTargetPackage.isEmpty() && mContext != null) {
            String msg = decode(359, '\0', 11).intern();
            SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                    SmiLogger.getLevel(SmiLogger.levels.INFO), msg, -1);
            VpnQualityMonitor.getInstance();
            new VpnStartThread(mTargetPackage, mContext, mOwnerPackage).start();
            mRestartPending = false;
        }
    }

    public final void startVpnFromContext(String pkgId, Context context, int sessionId,
                                          MessagingType messagingType, VpnType vpnType) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            VpnCore.init(context);
        }

        checkSdkAndStart(pkgId, context, sessionId, messagingType, null, null, vpnType);
    }


    private void initAndStart(String packageId, Context context, int sessionId, MessagingType type,
                              List<String> extraPkgs, String ownerPkg, VpnType vpnType) {

        // Null context or a pending start returns before any field changes, so earlier settings
        // remain.
        if (context == null) {
            return;
        }
        if (mPendingStart) {
            decode(0, '\u1cb8', 23).intern();
            String message = decode(23, '\0', 17).intern();
            SmiLogger.log(SmiLogger.getLogger(SmiLogger.tags.SDK),
                    SmiLogger.getLevel(SmiLogger.levels.INFO), message, -1);
            return;
        }
        // Replaces all start settings at once; context here is already the application context
        // from checkSdkAndStart.
        mContext = context;
        mVpnType = vpnType;
        mTargetPackage = packageId;
        mExtraPackages = extraPkgs;
        mOwnerPackage = ownerPkg;

        mMessagingType = type;
        // Messaging setup runs only for types other than NONE, and -1 means no session id to
        // store.
        if (type != MessagingType.NONE) {
            decode(40, '\0', 7).intern();
            decode(47, '\ud17d', 6).intern();
            readProcessStatusLine();
            com.lordatra.smi.SmiManager.getInstance().markInitialized();
            if (sessionId != -1) {
                com.lordatra.smi.SmiManager.getInstance().setStatusCode(sessionId);
            }
        }
        registerLifecycleCallbacks();
        // Starts a worker only for a non-empty target outside an "openvpn" process.
        if (mTargetPackage != null && !mTargetPackage.isEmpty() && !readProcessStatusLine().contains("openvpn")) {
            VpnQualityMonitor.getInstance();
            new VpnStartThread(mTargetPackage, mContext, mOwnerPackage).start();
        }

    }

    private void checkSdkAndStart(String packageId, Context context, int sessionId,
                                  MessagingType type, List<String> extraPkgs, String ownerPkg, VpnType vpnType) {
        // Below API 22 listeners receive SD_NOT_AVAILABLE with the version reason and nothing is
        // stored or started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            SmiResult res = new SmiResult();
            res.setSdState(SdState.SD_NOT_AVAILABLE);
            res.setSdReason(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
            notifyListeners(context, res);
            Log.i(sLogTag, decode(370, '\u1203', 27).intern());

        } else {

            // Passing the application context lets registerLifecycleCallbacks accept it and avoids
            // holding an Activity.
            initAndStart(packageId, context.getApplicationContext(), sessionId, type,
                    extraPkgs, ownerPkg, vpnType);
        }

    }

    public final void configureAndStart(String packageId, Context context, int sessionId,
                                        MessagingType type, boolean autoStart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            VpnCore.init(context);
        }
        com.lordatra.smi.SmiManager.getInstance().updateContext(context);
        // Stores the raw context, possibly an Activity, until initAndStart swaps in the
        // application context.
        mContext = context;
        mPackageId = packageId;
        mSessionId = sessionId;
        mStartMessagingType = type;
        // Session id is also saved under a fixed key not scoped by owner package, unlike
        // setStatusCodeValue.
        SharedPrefsStore.putInt(decode(593, '\ueb6a', 6).intern(), sessionId);
        // Without autoStart the values are only stored; startVpn or startVpnThread can use them
        // later.
        if (autoStart) {
            checkSdkAndStart(packageId, context, sessionId, type, null, null, VpnType.IN_APP);
        }
    }

    public final void restartVpn() {
        try {
            // Any Exception, including one from a null mContext, is caught and ignored, so callers
            // get no failure signal.
            com.lordatra.smi.SmiManager.getInstance().init(mContext, mSessionId, false, mContext.getPackageName());
            return;
        } catch (Exception e) {
            decode(698, '\u4e00', 21).intern();
        }

    }

    public final synchronized void commitState() {
        // Callers invoke this before setSdState so that mPreviousState keeps the replaced value.
        mPreviousState = mCurrentState;
    }

    public final void trackActivity(Activity activity) {
        mActivityTracker.setCurrentActivity(activity);
    }

    public final SmiResult getLastResult() {
        return mLastResult;
    }

    /**
     * The unchecked cast is erased, so checked Throwables leave without being declared; the
     * RuntimeException return type only lets callers write "throw sneakyThrow(t)", and the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
