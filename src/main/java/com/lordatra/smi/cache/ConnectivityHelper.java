package com.lordatra.smi.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.net.ApiEndpoints;
import com.lordatra.smi.net.HttpRequester;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.util.UploadScheduler;

import de.blinkt.openvpn.core.VpnStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Gateway client and network state of the SDK. It logs in to the sponsored data gateway and keeps
 * the session the gateway hands out (status, reason, VPN credentials, package lists, upload
 * addresses), answers the network questions the rest of the SDK asks, and holds the queues and the
 * executor of the upload code.
 */
public final class ConnectivityHelper {

    /** State of the gateway session. */
    public enum ConnectionState {
        UNKNOWN,
        CONNECTING,
        CONNECTED
    }

    public static final String errorTag = "ConnectivityHelper";

    /** Events waiting for the one-shot upload; UploadTask sends them as pendingUploads. */
    public static final Queue<SmiLogger> eventQueue = new LinkedList<>();
    public static final Queue<SmiLogger> pendingUploads = eventQueue;
    /** Records and statistics waiting for the periodic upload; StatsUploadTask sends them as pendingStats. */
    public static final Queue<SmiLogger> uploadQueue = new LinkedList<>();
    public static final Queue<SmiLogger> pendingStats = uploadQueue;

    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /** The gateway could not be reached: requests use the long timeout and are not retried. */
    public static volatile boolean offline = false;
    /** The gateway said sponsored data is available. */
    public static volatile boolean available = false;
    /** A session was set up, so network changes move the VPN. */
    public static volatile boolean networkReady = false;
    /** A login without a gateway address of its own is under way. */
    public static volatile boolean pending = false;
    /** The device check ran; a reset makes it pending again. */
    public static volatile boolean checked = false;
    public static volatile boolean checkPending = false;
    /** Type of the mobile network, as the connectivity receiver last saw it. */
    public static volatile String networkType;

    private static Context context;
    private static String packageName;
    private static String lastEmail;
    private static String lastPartner;
    private static boolean testMode;
    private static volatile ConnectionState state = ConnectionState.UNKNOWN;
    private static long startTime;
    private static String serverUrl = "";
    private static String analyticsUrl = "";
    private static int sessionThreshold = 30;
    private static int limitStatus = FupLevel.LEVEL_4.getValue();
    private static final List<String> primaryList = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> secondaryList = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> blockedPackages = Collections.synchronizedSet(new HashSet<String>());

    private int status = SdState.SD_NOT_AVAILABLE.getStatusCode();
    private String reason = SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.name();
    private String userName;
    private String password;
    private String vpnHost;
    private int vpnPort;

    private ConnectivityHelper() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Logs in to the gateway and keeps the session it answers with. With no gateway address given,
     * the request goes to the SDK's default endpoint, whose address UrlHelper puts in. On wifi no
     * login is made: the session's status is WIFI.
     */
    public static ConnectivityHelper connect(Context ctx, String gwUrl, String email, String partner,
                                             boolean test, String pkg) throws Exception {
        init(ctx);
        testMode = test;
        lastEmail = email;
        lastPartner = partner;
        packageName = pkg == null || pkg.isEmpty() ? ctx.getPackageName() : pkg;
        ConnectivityHelper session = new ConnectivityHelper();
        if (isWifi()) {
            session.status = SdState.WIFI.getStatusCode();
            return session;
        }
        state = ConnectionState.CONNECTING;
        JSONObject body = new JSONObject();
        body.put("package", packageName);
        body.put("email", email);
        body.put("partner", partner);
        body.put("network", networkType);
        JSONObject answer;
        try {
            answer = HttpRequester.sendPost(ctx, gwUrl, body.toString(), false,
                    gwUrl == null || gwUrl.isEmpty() ? ApiEndpoints.DEFAULT : ApiEndpoints.PRIMARY);
            offline = false;
        } catch (Exception e) {
            state = ConnectionState.UNKNOWN;
            offline = true;
            throw e;
        } finally {
            pending = false;
        }
        session.status = answer.optInt("status", session.status);
        session.reason = answer.optString("reason", session.reason);
        session.userName = answer.optString("user", null);
        session.password = answer.optString("password", null);
        session.vpnHost = answer.optString("host", null);
        session.vpnPort = answer.optInt("port");
        serverUrl = answer.optString("logUrl", serverUrl);
        analyticsUrl = answer.optString("analyticsUrl", analyticsUrl);
        sessionThreshold = answer.optInt("sessionThreshold", sessionThreshold);
        limitStatus = answer.optInt("limitStatus", limitStatus);
        JSONArray primary = answer.optJSONArray("packages");
        if (primary != null) {
            new StringListLoader(primary).run();
        }
        JSONArray secondary = answer.optJSONArray("ownerPackages");
        if (secondary != null) {
            new SecondaryListLoader(secondary).run();
        }
        available = SdState.valueOf(session.status) == SdState.SD_AVAILABLE;
        startTime = System.currentTimeMillis();
        networkReady = true;
        state = ConnectionState.CONNECTED;
        return session;
    }

    /** Repeats the last login for the package and, when sponsored data is available, brings the VPN back. */
    public static void sendEvent(Context ctx, String pkg) throws Exception {
        ConnectivityHelper session = connect(ctx, "", lastEmail, lastPartner, testMode, pkg);
        if (SdState.valueOf(session.status) == SdState.SD_AVAILABLE) {
            SmiManager.getInstance().resumeVpn();
        }
    }

    /** Queues the properties as an event for the next upload. */
    public static void sendProperties(String event, Properties properties) {
        HashMap<String, String> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        synchronized (eventQueue) {
            eventQueue.offer(new SmiLogger(UploadScheduler.currentTimestamp(), event, values, "", true));
        }
    }

    /** Queues a snapshot of statistics for the periodic upload. */
    public static void addPending(String tag, HashMap<String, String> snapshot) {
        synchronized (uploadQueue) {
            uploadQueue.offer(new SmiLogger(UploadScheduler.currentTimestamp(), tag, snapshot, "", true));
        }
    }

    /**
     * The result of the current session; when sponsored data is not available, the reason the
     * request code gives (HttpRequester's codes).
     */
    public static SmiResult buildResult(int code) {
        SmiResult result = new SmiResult();
        if (available) {
            result.setSdState(SdState.SD_AVAILABLE);
            result.setSdReason(SdReason.SD_REASON_NONE);
        } else if (code == HttpRequester.getTimeoutCode()) {
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
        } else if (code == 100011 || code == 100020) {
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
        }
        return result;
    }

    /** Makes the result the SDK's state and tells the listeners (and the given one). */
    public static void handleResult(Context ctx, SmiResult result, SdStateChangeListener listener) {
        SmiManager sdk = SmiManager.getInstance();
        sdk.setLastResult(result);
        sdk.commitState();
        sdk.setSdState(result.getSdState());
        SmiManager.notifyListeners(ctx, result);
        if (listener != null) {
            listener.onChange(result);
        }
    }

    public static ConnectionState getState() {
        return state;
    }

    /** Forgets the session; the device check becomes pending again. */
    public static void reset() {
        state = ConnectionState.UNKNOWN;
        available = false;
        networkReady = false;
        checkPending = true;
        primaryList.clear();
        secondaryList.clear();
        blockedPackages.clear();
    }

    /** The device check is done. */
    public static void start() {
        checked = true;
        checkPending = false;
    }

    public static boolean isReady() {
        return checked;
    }

    /** Asks the connection probe whether the device is offline, and keeps the answer. */
    public static boolean probe(Context ctx) {
        init(ctx);
        offline = ConnectionProbe.getInstance().isOffline();
        return offline;
    }

    /** The package the next login is for. */
    public static void setServer(String pkg) {
        packageName = pkg;
    }

    /** The package used up its allowance: its traffic is no longer sponsored. */
    public static void setConfig(String pkg) {
        blockedPackages.add(pkg);
    }

    /** Packages the gateway sponsors (all, when it listed none), less those over their allowance. */
    public static boolean isPackageAllowed(String pkg) {
        return !blockedPackages.contains(pkg) && (primaryList.isEmpty() || primaryList.contains(pkg));
    }

    /** Whether the gateway listed the package among the owners whose events are logged. */
    public static boolean checkPackage(String pkg) {
        return pkg != null && secondaryList.contains(pkg);
    }

    public static List<String> getPrimaryList() {
        return primaryList;
    }

    public static List<String> getSecondaryList() {
        return secondaryList;
    }

    public static void onRoaming() {
        offline = true;
    }

    public static void onNotRoaming() {
        offline = false;
    }

    public static boolean checkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /** Sponsored traffic is flowing: sponsored data is available and the VPN is up. */
    public static boolean isProxyActive() {
        return available && VpnStatus.isVPNConnected();
    }

    /** Traffic is not going through the sponsored VPN, so it does not count as sponsored usage. */
    public static boolean isVpnDisconnected() {
        return !VpnStatus.isVPNConnected();
    }

    /** The VPN is up or on its way up. */
    public static boolean isNetworkAvailable() {
        return VpnStatus.isVPNActive();
    }

    public static boolean isAvailable() {
        return available;
    }

    /** Uploads may go out now: the device is online and the gateway reachable. */
    public static boolean isAllowed() {
        return isOnline() && !offline;
    }

    public static boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public static boolean isConnected(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isConnected(context);
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Status code shown when a package has used up its allowance. */
    public static int getMode() {
        return limitStatus;
    }

    public static String toNetworkName(int telephonyType) {
        return String.valueOf(telephonyType);
    }

    public static long getStartTime() {
        return startTime;
    }

    /** Address the log records are uploaded to; empty before a login. */
    public static String getServerUrl() {
        return serverUrl;
    }

    /** Address the analytics are uploaded to; empty before a login. */
    public static String getAnalyticsUrl() {
        return analyticsUrl;
    }

    /** Shortest foreground time, in seconds, that counts as a session. */
    public static int getSessionThreshold() {
        return sessionThreshold;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnHost() {
        return vpnHost;
    }

    public int getVpnPort() {
        return vpnPort;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        if (ctx == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
