/*
 * Process-wide singleton that sets up the SDK session and its state listeners. connect validates
 * the key, context and gateway URL, resolves the package name, and initialises SmiIntentService
 * and ConnectivityHelper. It then opens a session and joins a ReauthTask before wrapping the
 * session in an SmiResult. setContext takes a path with no gateway URL that hands the waiting to
 * ConnectThread. Both paths end in checkStatusFinish, which registers a ConnectivityReceiver once
 * through the stored application context. The flags active, initialized and ready then decide
 * whether checkStatus and refreshState show or clear notifications.
 */
package com.lordatra.smi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.webkit.URLUtil;

import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.crypto.Constants;
import com.lordatra.smi.crypto.DeviceInfoCollector;
import com.lordatra.smi.crypto.SimSyncThread;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.status.StatusStrings;
import com.lordatra.smi.handler.ConnectivityReceiver;
import com.lordatra.smi.handler.SdStateHandler;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.usage.AnalyticsReporter;
import com.lordatra.smi.util.SharedPrefsStore;

import de.blinkt.openvpn.core.VpnStatus;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class SmiManager {

    /**
     * Both string-table fields are filled by loadStrings from the static initialiser, so decode
     * can be used from class load onward.
     */
    private static long decodeKey;
    private static char[] encodedChars;

    private String url;
    private Context context;
    private String packageName;
    /**
     * -1 means unset: getStatusCode then loads the value from SharedPrefsStore, and keeps retrying
     * on every call while the stored value is also -1.
     */
    private int statusCode = -1;
    private boolean enabled = true;
    private boolean initialized = false;
    public boolean active = false;
    /**
     * Blocks a second init while its worker is running. It is set before the worker starts and
     * cleared by clearStarted in the worker's finally, so init can run again after the worker
     * ends.
     */
    private boolean started = false;
    /**
     * Non-null exactly while this manager holds a registration, which stops checkStatusFinish from
     * registering twice.
     */
    private ConnectivityReceiver receiver = null;
    private static SmiManager instance = null;
    /**
     * Set when enabling and subtracted when disabling. For example, enabling at 1000 ms and
     * disabling at 4000 ms reports "3000"; disabling without a prior enable subtracts 0.
     */
    private long startTime = 0;
    private List<String> excludedApps = null;
    private boolean reconnecting = false;
    private boolean ready = false;

    static {
        loadStrings();
    }

    private SmiManager() {}

    /**
     * Synchronized lazy creation, so concurrent first callers get the same instance.
     */
    public static synchronized SmiManager getInstance() {
        if (instance == null) {
            instance = new SmiManager();
        }
        return instance;
    }

    // Decodes an entry of the encoded string table
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Reads 626 chars from 1252 bytes, two bytes per char in ByteBuffer's default big-endian
     * order. Any failure is rethrown unchecked.
     */
    public static void loadStrings() {
        try {
            decodeKey = -2014748038972467719L;
            char[] chars = new char[626];
            ByteBuffer.wrap(new byte[1252]).asCharBuffer().get(chars, 0, 626);
            encodedChars = chars;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * statusCode and initialized are stored even when a worker is already running; started only
     * stops a second worker from being launched.
     */
    public final void init(Context context, final int statusCode, final boolean initialized, final String packageName) {
        this.statusCode = statusCode;
        this.initialized = initialized;
        if (started) {
            Log.i(decode('\ubcd6', 20, 11).intern(), decode('\u20a8', 23, 90).intern());
            return;
        }
        started = true;
        if (packageName != null && !packageName.isEmpty()) {
            this.packageName = packageName;
            SimSyncThread.resetExpiry();
        }
        final SmiManager self = this;
        final Context appContext = context;
        Thread thread = new Thread(new Runnable() {
            private final int shiftBase = 197;

            // Adds offset and subtracts shiftBase from each char, rotates left by rotation, then
            // optionally reverses. For example, length 5 with rotation 2 turns abcde into cdeab,
            // which becomes baedc if reverse is true.
            private String decodeShifted(int rotation, int length, boolean reverse, String data, int offset) {
                char[] source = data != null ? data.toCharArray() : null;
                char[] chars = new char[length];
                for (int index = 0; index < length; index++) {
                    chars[index] = (char) (source[index] + offset);
                    chars[index] -= shiftBase;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, chars, rest, rotation);
                    System.arraycopy(copy, rotation, chars, 0, rest);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    for (int index = 0; index < length; index++) {
                        reversed[index] = chars[length - index - 1];
                    }
                    chars = reversed;
                }
                return new String(chars);
            }

            @Override
            public final void run() {
                try {
                    // Sends the captured packageName argument as given, even null or empty,
                    // whereas the field is updated only for non-empty values.
                    ConnectivityHelper.sendEvent(appContext, packageName);
                } catch(Exception e)
                {
                    decodeShifted(10, 20, false,
                            new String(new char[20]),
                            296).intern();
                    decodeShifted(3, 31, true,
                            new String(new char[31]),
                            285).intern();
                } finally {
                    // started is cleared in finally so that a failed sendEvent does not block
                    // later init calls.
                    clearStarted(self);
                }
            }
        });
        thread.start();
    }

    public final SmiResult connect(String key, Context context, String gwLoginServerSuffix,
                                         String email, String partnerName, String packageName) {
        try {
            // These checks sit outside the inner try, so their exceptions, like a
            // URISyntaxException from new URI, reach the caller through sneakyThrow instead of
            // becoming an SmiResult.
            if(key == null || key.isEmpty()) {
                throw new Exception(decode('\u2e7e', 31, 113).intern());
            }
            if(context == null) {
                throw new Exception(decode('\ubfc6', 12, 144).intern());
            }
            if(gwLoginServerSuffix == null || gwLoginServerSuffix.isEmpty()) {
                throw new Exception(decode('\u5722', 27, 156).intern());
            }
            if (!URLUtil.isValidUrl(gwLoginServerSuffix)) {
                throw new Exception(decode('\u4b01', 13, 183).intern() + gwLoginServerSuffix);
            }
            String host = new URI(gwLoginServerSuffix).getHost();
            // A URL that passes isValidUrl but yields no host part is still rejected here.
            if(host == null || host.isEmpty()) {
                throw new Exception(decode('\0', 41, 196).intern() + gwLoginServerSuffix);
            }
            try {
                this.context = context.getApplicationContext();
                // With no package name, the context's own package is used and becomes
                // Constants.defaultToken; an explicit one instead resets the SimSyncThread expiry.
                if(packageName == null || packageName.isEmpty()) {
                    this.packageName = packageName = context.getPackageName();
                    Constants.defaultToken = packageName;
                    decode('\ubcd6', 20, 11).intern();
                    decode('\u6b00', 26, 264).intern();
                }
                else
                {
                    this.packageName = packageName;
                    SimSyncThread.resetExpiry();
                }

                SmiIntentService.init(key, email);
                ConnectivityHelper.init(context);
                ConnectivityHelper session = ConnectivityHelper.connect(context, gwLoginServerSuffix, email, partnerName, false, this.packageName);

                // The task runs on a new thread but is joined at once, so connect blocks until it
                // finishes.
                Thread t = new Thread(new ReauthTask(session));
                t.start();
                try {
                    t.join();
                } catch (Exception e) {
                    decode('\ubcd6', 20, 11).intern();
                    decode('\u4553', 12, 290).intern();
                }
                // The session is wrapped whatever its status turned out to be.
                return new SmiResult(session);
            } catch (Exception e) {
                decode('\ubcd6', 20, 11).intern();
                decode('\0', 18, 302).intern();
                e.getMessage();
                SmiResult smiResult;
                // Only a message exactly equal to the crypto-failure reason name maps to that
                // reason; all others map to reason unknown, with the URL attached.
                if (e.getMessage() != null && e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
                    smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                } else {
                    smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                }
                smiResult.setUrl(gwLoginServerSuffix);
                return smiResult;
            } finally {
                // The receiver registration runs on both the success and failure paths of the
                // inner try, but not after a validation exception.
                checkStatusFinish();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final SmiResult setContext(String key, Context context, String packageName) {
        // pending is set before the shared connect path, so the helper sees it during this call.
        ConnectivityHelper.pending = true;
        return this.connectInternal(key, context,
                "","",
                packageName);
    }

    private SmiResult connectInternal(String key, final Context context,
                                     String email, String partnerName, String packageName) {
        try {
            if(key == null || key.isEmpty()) {
                throw new Exception(decode('\u2e7e', 31, 113).intern());
            }
            if(context == null) {
                throw new Exception(decode('\ubfc6', 12, 144).intern());
            }
            if(packageName != null && !packageName.isEmpty()) {
                this.packageName = packageName;
                SimSyncThread.resetExpiry();
            }
            else
            {
                // The context's package name is the fallback here, but the connect call below
                // receives the original packageName argument, which can be null or empty.
                this.packageName = context.getPackageName();
            }
            try {
                this.context = context.getApplicationContext();
                Constants.defaultToken = this.packageName;
                SmiIntentService.init(key, email);
                ConnectivityHelper.init(context);
                ConnectivityHelper session = ConnectivityHelper.connect(context, "", email, partnerName, false, packageName);

                SmiResult smiResult = new SmiResult();
                // Codes 2 and 6 go through ConnectThread, which fills smiResult before join
                // returns. Other codes that are neither WIFI nor SD_NOT_AVAILABLE fall through
                // with an empty smiResult.
                if (session.getStatus() != 2 && session.getStatus() != 6) {
                    if(session.getStatus() == SdState.WIFI.getStatusCode()) {
                        smiResult.setSdState(SdState.WIFI);
                        return smiResult;
                    }
                    else if(session.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode())
                    {
                        smiResult.setSdState(SdState.SD_NOT_AVAILABLE);
                        smiResult.setSdReason(SdReason.valueOf(session.getReason()));
                        return smiResult;
                    }
                } else {
                    Thread thread = new ConnectThread(session, context,
                            email,
                            partnerName,
                            packageName,
                            smiResult);
                    thread.start();
                    try {
                        thread.join();
                    } catch (Exception e) {
                        decode('\ubcd6', 20, 11).intern();
                        decode('\u4553', 12, 290).intern();
                    }
                }
                // An SD_AVAILABLE outcome is replaced by a result built from the session itself,
                // with its reason cleared.
                if(smiResult.getSdState() == SdState.SD_AVAILABLE) {
                    SmiResult smiResult1 = new SmiResult(session);
                    smiResult1.setSdReason(SdReason.SD_REASON_NONE);
                    return smiResult1;
                } else {
                    return smiResult;
                }
            } catch (Exception e) {
                decode('\ubcd6', 20, 11).intern();
                decode('\0', 18, 302).intern();
                e.getMessage();
                SmiResult smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                // The message is tested first for a timeout marker substring and then for an exact
                // crypto-reason match; anything else stays reason unknown.
                if(e.getMessage() != null) {
                    if (e.getMessage().contains(decode('\0', 7, 320).intern())) {
                        smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                    } else if (e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
                        smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                    }
                }
                return smiResult;
            } finally {
                checkStatusFinish();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Depends on context already being set by connect, setContext or updateContext. The network
     * state is updated before registration, and the SdStateHandler listener is installed with each
     * new registration.
     */
    public final void checkStatusFinish() {
        decode('\ubcd6', 20, 11).intern();
        decode('\0', 34, 339).intern();
        if (receiver == null) {
            //Register for status changes
            receiver = new ConnectivityReceiver();
            ConnectivityReceiver.updateNetworkState(context);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(decode('\0', 36, 373).intern());
            context.registerReceiver(receiver, intentFilter);
            ConnectivityReceiver.setListener(new SdStateHandler());
        }

    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final Context getContext() {
        return context;
    }

    public final void updateContext(Context context) {
        this.context = context;
    }

    /**
     * Runs when active and initialized: an active proxy returns early, and a failed proxy check is
     * printed and treated as inactive. A positive last status shows an error notification, and
     * StatusStrings.isActive also shows a status one, so both can appear. When not active,
     * notifications are cleared only while the VPN is not connected.
     */
    public final void checkStatus(final Context context) {
        decode('\ubcd6', 20, 11).intern();
        decode('\u9fc3', 30, 445).intern();
        StatusStrings.setContext(context);
        if (active) {
            if (isInitialized()) {
                try {
                    if(ConnectivityHelper.isProxyActive()) {
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if (StatusStrings.getLastStatus() > 0) {
                    SdNotifier.showNotification(context, SdNotifier.NotifyMode.ERROR, StatusStrings.getLastStatus());
                }
                if (StatusStrings.isActive()) {
                    SdNotifier.showNotification(context, SdNotifier.NotifyMode.STATUS, StatusStrings.getLastStatus());
                }
            }
            return;
        }
        if (!VpnStatus.isVPNConnected()) {
            SdNotifier.clear(context);
        }
    }

    public static void logEvent(String label, SmiLogger.tags level) {
        SmiLogger.log(SmiLogger.formatLevel(level), SmiLogger.formatCategory(SmiLogger.Category.MAIN), label, -1);
    }

    public static void logInfo(String message) {
        SmiLogger.log(SmiLogger.formatLevel(SmiLogger.Level.INFO), SmiLogger.formatCategory(SmiLogger.Category.MAIN),
                new StringBuilder().append(message).append(decode('\0', 17, 609).intern()).toString(), -1);
    }

    /**
     * The analytics reporter is updated and its legacy report sent before either branch runs.
     * Disabling sends the elapsed enabled time with a STATE category. Enabling restarts the timer
     * and requests re-authentication only when the receiver reports a connection.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        decode('\ubcd6', 20, 11).intern();
        decode('\ud1b6', 33, 536).intern();
        AnalyticsReporter reporter = AnalyticsReporter.getInstance();
        reporter.setEnabled(enabled);
        reporter.sendLegacyReport();
        if (!enabled) {
            Properties props = new Properties();
            props.put(decode('\0', 4, 596).intern(), Long.toString(System.currentTimeMillis() - startTime));
            props.put(decode('\0', 3, 600).intern(), SmiLogger.formatCategory(SmiLogger.Category.STATE));
            ConnectivityHelper.sendProperties(decode('\u7615', 6, 603).intern(), props);
        } else {
            startTime = System.currentTimeMillis();
            boolean isConnected = ConnectivityReceiver.isConnected();
            if (isConnected) {
                decode('\ubcd6', 20, 11).intern();
                decode('\u8ee4', 27, 569).intern();
                SmiIntentService.sendReAuthEventIntent();
            }
        }
    }


    public final String getPackageName() {
        return this.packageName;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final boolean isActive() {
        final boolean active = this.active;
        return active;
    }

    public final String getUrl() {
        final String url = this.url;
        return url;
    }

    public final void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        // Lazily loads the code saved under a table key; a value set through init or setStatusCode
        // takes precedence.
        if (-1 == statusCode) {
            statusCode = SharedPrefsStore.getInt(decode('\u1143', 6, 84).intern(), -1);
        }
        return statusCode;
    }

    public final void unregisterReceiver() {
        // receiver is cleared only when unregistering succeeds; after a failure it stays set, so
        // checkStatusFinish will not register again.
        if (receiver != null) {
            decode('\ubcd6', 20, 11).intern();
            decode('\0', 36, 409).intern();
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void startSmiService() {
        // Does nothing until a context has been stored.
        if (context != null) {
            Intent intent = new Intent(context, SmiIntentService.class);
            intent.setAction(decode('\0', 12, 327).intern());
            SmiIntentService.startSmiService(intent);
        }
    }

    public final void markInitialized() {
        initialized = true;
    }

    //Set the excluded Apps
    public final void setExcludedApps(List<String> excludedApps) {
        // Only the first non-empty list is accepted; later calls return here even with a different
        // list.
        if(this.excludedApps != null && !this.excludedApps.isEmpty()) {
            return;
        }
        //Restore from SharedPrefsStore
        Set<String> prefList = SharedPrefsStore.getStringSet(decode('\0', 11, 0).intern());
        if(prefList != null && !prefList.isEmpty()) {
            // For example, stored {a, b} and new [b, c] leave {a}, which is then dispatched.
            prefList.removeAll(excludedApps);
            if(!prefList.isEmpty()) {
                // Stored apps that are missing from the new list are dispatched again
                DeviceInfoCollector.dispatchAll(new ArrayList<>(prefList));
                decode('\ubcd6', 20, 11).intern();
                decode('\0', 22, 62).intern();
            }
        } else {
            decode('\ubcd6', 20, 11).intern();
            decode('\uf044', 31, 31).intern();
        }
        // The stored set replaces the old one, with duplicates collapsed by the HashSet, while the
        // field keeps the caller's own List reference.
        HashSet<String> newPrefList = new HashSet<>(excludedApps);
        this.excludedApps = excludedApps;
        SharedPrefsStore.putStringSet(decode('\0', 11, 0).intern(), newPrefList);
    }

    // Get the excluded Apps
    public final List<String> getExcludedApps() {
        return excludedApps;
    }

    public final boolean isReconnecting() {
        return reconnecting;
    }

    public final void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    /**
     * Works like checkStatus, except that ready suppresses both notifications after logging, and
     * an inactive manager always clears them, whatever the VPN state.
     */
    public final void refreshState(Context context) {
        decode('\ubcd6', 20, 11).intern();
        decode('\u1649', 38, 475).intern();
        StatusStrings.setContext(context);
        if (active) {
            if (isInitialized()) {
                try {
                    if (ConnectivityHelper.isProxyActive()) {
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if (ready) {
                    decode('\ubcd6', 20, 11).intern();
                    decode('\u1f8e', 23, 513).intern();
                    return;
                }
                if (StatusStrings.getLastStatus() > 0) {
                    SdNotifier.showNotification(context, SdNotifier.NotifyMode.ERROR, StatusStrings.getLastStatus());
                }
                if (StatusStrings.isActive()) {
                    SdNotifier.showNotification(context, SdNotifier.NotifyMode.STATUS, StatusStrings.getLastStatus());
                }
            }
        } else {
            SdNotifier.clear(context);
        }
    }

    /**
     * Static so the anonymous worker in init can reset the flag on the manager it captured; it
     * always returns false.
     */
    public static boolean clearStarted(SmiManager manager) {
        manager.started = false;
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
