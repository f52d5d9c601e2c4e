/*
 * Sends GET and POST requests through one shared Apache HttpClient connection setup, adds a fixed
 * set of device, app and session headers to each request, and parses each response body as JSON.
 * Both send methods first call configureConnection, which lazily builds the static scheme
 * registry, params and thread-safe connection manager that every new client reuses. Each attempt
 * then arms a daemon Timer that aborts the request after timeoutSeconds, reads a body that may be
 * gzip-compressed, and on failure retries up to maxAttempts more times. The outcome is published
 * through the static lastStatusCode, which holds either the HTTP status or a custom error code;
 * the abort timer also writes it from its own thread. Header names and many literal values come
 * from decodeString, whose character table the static initializer must fill before any later
 * static field is set.
 */
package com.lordatra.smi.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebView;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.cache.ConnectivityHelper;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.cache.SessionSettings;
import com.lordatra.smi.crypto.Constants;
import com.lordatra.smi.crypto.DeviceSyncThread;
import com.lordatra.smi.crypto.Hasher;
import com.lordatra.smi.crypto.UrlHelper;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.sync.SmiLogger;
import com.lordatra.smi.util.SecureTokenStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares the connection setup, the cached IP address, the
 * cached SDK key and the status code.
 */
public final class HttpRequester {

    // the string table must be ready before any encoded string below is decoded
    private static char[] stringTable;
    /**
     * Neither table field has an initializer, so the values set by the static block below are not
     * overwritten when later field initializers run in textual order.
     */
    private static long xorSeed;

    static {
        // Static initializers run in textual order, so this block runs before charset decodes its
        // value a few declarations further down.
        initStringTable();
    }

    /**
     * Empty until a send fetches the key from SmiIntentService; once it is non-empty, every later
     * request reuses it.
     */
    private static String sdkKey = "";
    /**
     * Seconds. Each send overwrites this with the settings' getMaxRetries value, while longTimeout
     * stays at 10 and is chosen when ConnectivityHelper.offline is set.
     */
    private static int shortTimeout = 10;
    private static int longTimeout = 10;
    /**
     * Deadline used by the abort timers. Only configureConnection updates it, and only when it
     * rebuilds the registry, so a new shortTimeout takes effect at the next rebuild.
     */
    private static int timeoutSeconds = shortTimeout;  // initial value

    /**
     * Used both to decode response bodies and to encode POST entities.
     */
    private static String charset = decodeString(662, '\u42c2', 5).intern();

    /**
     * Number of retries after the first attempt, reloaded from the settings' getBufferSize on each
     * send; a value of 2 allows three attempts in total.
     */
    private static int maxAttempts = 2;

    /**
     * Publicly accessible HTTP status codes, to report to SDK
     */
    private static int lastStatusCode = 200;

    /**
     * Ports given to the registry's plain and TLS schemes. configureConnection only compares them
     * against 80 and 443, so an explicit port in a URL never changes them.
     */
    private static int httpPort = 80;
    private static int httpsPort = 443;
    /**
     * Built lazily by configureConnection and shared by every client; sendPost sets it to null
     * after a SocketException so the next attempt rebuilds it.
     */
    private static SchemeRegistry schemeRegistry;

    /**
     * A fresh, empty params object is created at each rebuild; request deadlines come from the
     * Timer in the send methods, not from these params.
     */
    private static HttpParams httpParams;
    private static ClientConnectionManager connectionManager;

    /**
     * Resolved by the first send and then reused, even when the lookup returned an empty string,
     * because only null triggers a new lookup.
     */
    private static String ipAddress = null;

    /**
     * Publicly accessible HTTP status codes, to report to SDK.
     *
     * @return the last status code, or one of the custom error codes.
     */
    public static int getLastStatusCode() {
        // Shared across threads, so with concurrent sends this reflects whichever request or abort
        // timer wrote last.
        return lastStatusCode;
    }


    /**
     * Publicly accessible HTTP status code, to report to SDK.
     * @return custom timeout status
     */
    public static int getTimeoutCode() {

        // Records the timeout code as a side effect, which lets the abort timers call this from
        // their own thread to mark the pending request as timed out.
        lastStatusCode = 100012;
        return 100012;

    }


    /**
     * Lazily creates the registry, params and connection manager that both send methods pass to
     * each new DefaultHttpClient. The port fields start at 80 and 443 and are only ever set to
     * those same values here, so blnUpdated stays false and a rebuild happens exactly when
     * schemeRegistry is null: on first use and after sendPost clears it. Any failure, including a
     * malformed URL, is rethrown unchecked into the caller's retry loop.
     */
    private static void configureConnection(final String urlStr) {
        URL theUrl = null;

        try {

            theUrl = new URL(urlStr);
            int port = theUrl.getPort();
            String protocol = theUrl.getProtocol();
            boolean  blnUpdated = false;

            if (protocol.equals(decodeString(0, '\u1fde', 4).intern())) {
                // A port of -1 means the URL gives no explicit port; an explicit port is not
                // stored, so the registry keeps the existing defaults.
                if (port == -1) {
                    port = 80;
                    if (httpPort != port) {
                        httpPort = port;
                        blnUpdated = true;
                    }
                }

            } else if (protocol.equals(decodeString(4, '\0', 5).intern())) {
                if (port == -1) {
                    port = 443;
                    if (httpsPort != port) {
                        httpsPort = port;
                        blnUpdated = true;
                    }
                }
            }

            if (schemeRegistry == null || blnUpdated) {
                schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme(decodeString(0, '\u1fde', 4).intern(),
                        PlainSocketFactory.getSocketFactory(), httpPort));

                schemeRegistry.register(new Scheme(decodeString(4, '\0', 5).intern(),
                        new TlsSocketFactory(), httpsPort));

                httpParams = new BasicHttpParams();

                // The deadline is fixed at rebuild time: offline gives longTimeout, 10 seconds,
                // and otherwise the current shortTimeout is used.
                timeoutSeconds = ConnectivityHelper.offline ? longTimeout : shortTimeout;

                if (connectionManager != null) {
                    // The previous manager is shut down before the replacement is created, so its
                    // pooled connections are released.
                    connectionManager.shutdown();
                }
                connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            }

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }



    /**
     * Returns true if the decoded marker appears anywhere in the string, and false for null;
     * sendPost checks this only on its final attempt.
     */
    private static boolean containsKeyword(String string) {
        if (string != null) {
            return string.contains(decodeString(511, '\u7a4e', 7).intern());
        }
        return false;
    }


    /**
     * Joins the package name, a one-character separator and versionName. Returns an empty string
     * when no PackageInfo comes back, and rethrows a lookup failure unchecked.
     */
    private static String getAppVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                return "";
            }

            return context.getPackageName() + decodeString(82, '\uc97d', 1).intern() + info.versionName;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Request helper for sendGet
     * @param context
     * @param strURL - URL
     * @param noPolicy - if true, no route planner is set on the client
     * @return The response in JSONObject form, if the response is in JSON format.
     */
    public static JSONObject sendGet(final Context context, final String strURL, final boolean noPolicy) {

        Throwable localException = null;
        int retCount = 0;
        JSONObject ret = new JSONObject();

        // Both values go into shared static fields, so a concurrent sendPost sees them too; the
        // new timeout reaches timeoutSeconds only at the next registry rebuild.
        shortTimeout = SessionState.getSettings().getMaxRetries();
        maxAttempts = SessionState.getSettings().getBufferSize();
        // The body always runs at least once; with maxAttempts 2, retCount takes the values 0, 1
        // and 2, giving three tries.
        do {

            try {

                // Reset on every attempt so that an error code from an earlier failure does not
                // outlive a successful retry.
                lastStatusCode = 200;

                String strUrl = strURL;

                configureConnection(strUrl);

                DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
                // Unless noPolicy is set, a DefaultHttpRoutePlanner bound to the shared registry
                // replaces the client's default route planner.
                if (!noPolicy) {
                    httpClient.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }

                final HttpGet request = new HttpGet(strUrl);
                request.setHeader(decodeString(171, '\0', 12).intern(), decodeString(183, '\0', 16).intern());
                request.setHeader(decodeString(199, '\u8a34', 13).intern(), decodeString(212, '\0', 7).intern());
                request.setHeader(decodeString(83, '\0', 9).intern(), getAppVersionInfo(context));

                String storageInfo = getStorageInfo();
                // The header is left out when getStorageInfo failed and returned an empty string.
                if (!storageInfo.isEmpty()) {
                    request.setHeader(decodeString(219, '\ub957', 11).intern(), storageInfo);
                }

                String tokey = Hasher.buildTimeToken();
                // A missing time token becomes an exception, so this attempt fails and, while
                // online, is retried.
                if (tokey == null) {
                    throw new Exception(decodeString(230, '\0', 21).intern());
                }

                String deviceSyncKey = DeviceSyncThread.getCachedValue();
                if (deviceSyncKey != null && !deviceSyncKey.isEmpty()) {
                    request.setHeader(decodeString(251, '\uc357', 10).intern(), DeviceSyncThread.getCachedValue());
                }

                // add these custom headers to push
                if (sdkKey.isEmpty()) {
                    // The key is cached once it has been fetched; both branches send the same
                    // header.
                    sdkKey = SmiIntentService.getSdkKey();
                    request.setHeader(decodeString(261, '\0', 13).intern(), sdkKey);
                } else {
                    request.setHeader(decodeString(261, '\0', 13).intern(), sdkKey);
                }
                request.setHeader(decodeString(274, '\uf25b', 19).intern(), tokey);
                request.setHeader(decodeString(293, '\0', 9).intern(),
                        Constants.Tokens.token + android.os.Build.VERSION.RELEASE);
                SecureTokenStore.getToken();
                request.setHeader(decodeString(326, '\0', 20).intern(),
                        SecureTokenStore.getToken());
                // The header gets one of two single-character decoded values, chosen by test mode.
                if (ConnectivityHelper.isTestMode()) {
                    request.setHeader(decodeString(346, '\0', 8).intern(), decodeString(354, '\0', 1).intern());
                } else {
                    request.setHeader(decodeString(346, '\0', 8).intern(), decodeString(355, '\0', 1).intern());
                }
                request.setHeader(decodeString(413, '\u7be3', 6).intern(), decodeString(183, '\0', 16).intern());

                request.setHeader(decodeString(419, '\u0ed2', 12).intern(), String.valueOf(
                        SmiManager.getInstance().isInstallerTrusted(null, false)));

                String ipHeader = decodeString(431, '\u6f3f', 9).intern();
                if (ipAddress == null) {
                    ipAddress = getIpAddress();
                }
                request.setHeader(ipHeader, ipAddress);

                // Aborts the request once the deadline passes and marks lastStatusCode with the
                // timeout code; this runs on the timer thread while execute blocks below.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (request != null) {
                            request.abort();
                            getTimeoutCode();
                        }
                    }
                };
                // A daemon timer, so a pending abort never keeps the process alive; with
                // timeoutSeconds at 10 the task is scheduled after 10000 ms.
                Timer t = new Timer(true);
                t.schedule(task, timeoutSeconds * 1000);

                HttpResponse response;
                try {
                    response = httpClient.execute(request);
                } finally {
                    // Cancelled in finally so that a request which completes or fails before the
                    // deadline is not aborted afterwards.
                    t.cancel();
                }
                boolean isGzip = false;
                // A single pass over all headers. A header whose name matches the encoding header
                // and whose value is the gzip value marks the body as compressed. Any other header
                // with the token name has its value saved in SecureTokenStore for later requests.
                for (Header activeHeaderName : response.getAllHeaders()) {
                    boolean blnIsActive = activeHeaderName.getName().equalsIgnoreCase(decodeString(397, '\0', 16).intern())
                            && activeHeaderName.getValue().equals(decodeString(393, '\u0cb7', 4).intern());

                    if (!blnIsActive) {
                        if (activeHeaderName.getName().equalsIgnoreCase(decodeString(326, '\0', 20).intern())) {
                            SecureTokenStore.storeToken(activeHeaderName.getValue());
                        }
                    } else {
                        isGzip = true;
                    }
                }

                // if the body is compressed, read it as gzip
                HttpEntity entity = response.getEntity();
                String body;
                if (isGzip) {
                    // readLine strips line breaks, which does no harm to JSON because raw line
                    // breaks can only appear there as whitespace between tokens.
                    InputStream ips  = AndroidHttpClient.getUngzippedContent(entity);
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(ips, charset), 8 * 1024);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    body = sb.toString();
                } else {
                    body = EntityUtils.toString(entity, charset);
                }
                // A body that is not a JSON object throws here, so a non-JSON error page reports
                // 100016 rather than its HTTP status.
                ret = new JSONObject(body);

                // The status is read only after parsing succeeded, so any response with a JSON
                // body, even a 4xx or 5xx one, ends the loop as a success.
                lastStatusCode = response.getStatusLine().getStatusCode();

                localException = null;
                // Leaves the retry loop. Every other path ends in one of the catches, so a
                // returned ret was always parsed from a response.
                break;

            } catch (JSONException e) {
                localException = e;
                lastStatusCode = 100016;
            } catch (ConnectTimeoutException e) {
                localException = e;
                lastStatusCode = 100012;
            } catch (UnknownHostException e) {
                localException = e;
                e.printStackTrace();
                lastStatusCode = 100011;
            } catch (Exception e) {
                // Other failures leave lastStatusCode at 200, unless the abort timer set 100012
                // before execute failed.
                localException = e;
            }

            // Counts the failed attempt. In sendGet the loop stops after any failure once
            // ConnectivityHelper.offline is set, whatever attempts remain.
            retCount++;

        } while (retCount <= maxAttempts && !ConnectivityHelper.offline);

        // Only the last failure is rethrown, unchecked, so callers can receive checked exceptions
        // such as JSONException even though none are declared.
        if (localException != null) {
            throw rethrow(localException);
        }
        // no exception here, return the json read
        return ret;
    }


    /**
     * Returns the first non-loopback IPv4 address of the device
     *
     * @return the address, or an empty string
     */
    private static String getIpAddress() {
        String ip = "";
        try {
            // Returns at the first non-loopback IPv4 address, so the result depends on the order
            // in which interfaces and addresses are enumerated; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();

                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // fall through to the empty address
        }

        return ip;
    }


    /**
     * Request helper for sendPost
     * @param context
     * @param strURL
     * @param post
     * @param noPolicy
     * @param whichURL endpoint the request goes to
     * @return
     */
    public static JSONObject sendPost(final Context context, String strURL, String post,
                                      final boolean noPolicy, ApiEndpoints whichURL) {

        Throwable localException = null;

        // start at zero for maxAttempt check to function
        int retCount = 0;
        JSONObject ret = new JSONObject();

        SessionSettings settings = SessionState.getSettings();

        // Same shared-field updates as in sendGet, read once from the settings snapshot taken
        // above.
        shortTimeout = settings.getMaxRetries();
        maxAttempts = settings.getBufferSize();
        do {

            try {

                String strUrl;
                // While online, UrlHelper chooses the URL from the endpoint and retCount, so each
                // retry can get a different URL; offline, every attempt uses the given URL.
                if (!ConnectivityHelper.offline) {
                    new UrlHelper();
                    strUrl = UrlHelper.resolveUrl(strURL, whichURL, retCount);
                } else {
                    strUrl = strURL;
                }

                // on the last attempt, swap the keyword prefix
                if (maxAttempts == retCount) {
                    // On the last attempt (retCount equal to maxAttempts, for example the third
                    // try when it is 2), the first seven characters, the marker's length, are
                    // replaced by an eight-character decoded prefix. This expects the marker to
                    // start the URL.
                    if (containsKeyword(strUrl)) {
                        strUrl = decodeString(503, '\0', 8).intern() +
                                strUrl.substring(decodeString(511, '\u7a4e', 7).intern().length());
                    }
                }

                // Reset on every attempt so that an error code from a previous failure cannot
                // survive a successful retry.
                lastStatusCode = 200;

                configureConnection(strUrl);

                DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
                if (!noPolicy) {
                    httpClient.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }

                final HttpPost request = new HttpPost(strUrl);
                request.setHeader(decodeString(171, '\0', 12).intern(), decodeString(183, '\0', 16).intern());
                request.setHeader(decodeString(199, '\u8a34', 13).intern(), decodeString(212, '\0', 7).intern());
                request.setHeader(decodeString(83, '\0', 9).intern(), getAppVersionInfo(context));

                String storageInfo = getStorageInfo();
                if (!storageInfo.isEmpty()) {
                    request.setHeader(decodeString(219, '\ub957', 11).intern(), storageInfo);
                }
                // add these custom headers to push
                if (whichURL == ApiEndpoints.PRIMARY || whichURL == ApiEndpoints.CONNECTIVITY) {
                    // For PRIMARY and CONNECTIVITY, setHeader replaces the header set earlier from
                    // getAppVersionInfo with SmiManager's package name plus this app's
                    // versionName. The manufacturer, separator, endpoint-kind and optional label
                    // and URL headers are then added.
                    String ua_header = decodeString(83, '\0', 9).intern();
                    String version_header = com.lordatra.smi.SmiManager.getInstance().getPackageName();
                    PackageInfo info;
                    // A missing package throws NameNotFoundException, which the generic catch
                    // records as a failed attempt.
                    info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        version_header += decodeString(82, '\uc97d', 1).intern() + info.versionName;
                    }

                    request.setHeader(ua_header, version_header);
                    request.setHeader(decodeString(92, '\u4a61', 10).intern(), android.os.Build.MANUFACTURER);
                    request.setHeader(decodeString(102, '\0', 10).intern(), Constants.separator);
                    // The same header gets one of two five-character values, depending on whether
                    // this is the CONNECTIVITY endpoint.
                    if (whichURL == ApiEndpoints.CONNECTIVITY) {
                        request.setHeader(decodeString(112, '\0', 9).intern(), decodeString(121, '\u3247', 5).intern());
                    } else {
                        request.setHeader(decodeString(112, '\0', 9).intern(), decodeString(126, '\0', 5).intern());
                    }

                    SessionSettings headerSettings = SessionState.getSettings();
                    String label = headerSettings.getLabel();
                    // The label and URL headers are sent only when the settings hold non-empty
                    // values.
                    if (label != null && !label.isEmpty()) {
                        String label_header = decodeString(131, '\u254d', 9).intern();
                        request.setHeader(label_header, label);
                    }

                    String urlString = headerSettings.getUrl();
                    if (urlString != null && !urlString.isEmpty()) {
                        String url_header = decodeString(140, '\u7cf4', 9).intern();
                        request.setHeader(url_header, urlString);
                    }
                }

                String hashKey = Hasher.buildTimeToken();
                if (hashKey == null) {
                    throw new Exception(decodeString(230, '\0', 21).intern());
                }

                String deviceSyncKey = DeviceSyncThread.getCachedValue();
                if (deviceSyncKey != null && !deviceSyncKey.isEmpty()) {
                    request.setHeader(decodeString(251, '\uc357', 10).intern(), DeviceSyncThread.getCachedValue());
                }

                // Fetched again on each send until a non-empty key arrives, then cached for every
                // later request.
                if (sdkKey.isEmpty()) {
                    sdkKey = SmiIntentService.getSdkKey();
                }
                request.setHeader(decodeString(261, '\0', 13).intern(), sdkKey);

                request.setHeader(decodeString(274, '\uf25b', 19).intern(), hashKey);
                request.setHeader(decodeString(293, '\0', 9).intern(),
                        Constants.Tokens.token + android.os.Build.VERSION.RELEASE);
                SecureTokenStore.getToken();
                request.setHeader(decodeString(326, '\0', 20).intern(),
                        SecureTokenStore.getToken());
                if (ConnectivityHelper.isTestMode()) {
                    request.setHeader(decodeString(346, '\0', 8).intern(), decodeString(354, '\0', 1).intern());
                } else {
                    request.setHeader(decodeString(346, '\0', 8).intern(), decodeString(355, '\0', 1).intern());
                }

                // PLATFORM requests also carry the WebView package and version when available,
                // plus a fixed one-character header. addHeader adds the WebView value alongside
                // any existing header of the same name instead of replacing it.
                if (whichURL == ApiEndpoints.PLATFORM) {
                    String webAgent = getWebViewVersion();
                    if (webAgent != null && !webAgent.isEmpty()) {
                        request.addHeader(decodeString(356, '\0', 8).intern(), webAgent);
                    }
                    request.setHeader(decodeString(364, '\u402d', 13).intern(), decodeString(377, '\0', 1).intern());
                }

                request.setHeader(decodeString(413, '\u7be3', 6).intern(), decodeString(183, '\0', 16).intern());

                // The POST body is encoded with the same charset used to decode responses.
                StringEntity postMsg = new StringEntity(post, charset);
                request.setEntity(postMsg);

                if (whichURL == ApiEndpoints.PLATFORM) {
                    // isInstallerTrusted gets true as its second argument only for PLATFORM
                    // requests.
                    request.setHeader(decodeString(419, '\u0ed2', 12).intern(), String.valueOf(
                            SmiManager.getInstance().isInstallerTrusted(null, true)));
                } else {
                    request.setHeader(decodeString(419, '\u0ed2', 12).intern(), String.valueOf(
                            SmiManager.getInstance().isInstallerTrusted(null, false)));
                }

                String ipHeader = decodeString(431, '\u6f3f', 9).intern();
                if (ipAddress == null) {
                    ipAddress = getIpAddress();
                }
                request.setHeader(ipHeader, ipAddress);

                // abort the request when the timeout expires
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        if (request != null) {
                            request.abort();
                            getTimeoutCode();
                        }
                    }
                };
                Timer t = new Timer(true);
                t.schedule(task, timeoutSeconds * 1000);

                HttpResponse response;
                try {
                    response = httpClient.execute(request);
                } finally {
                    t.cancel();
                }
                boolean blnIsActive = false;
                // Unlike sendGet, only the encoding headers are scanned, stopping at the first
                // gzip match, and the token comes from the first header carrying its name.
                for (Header activeHeaderName : response.getHeaders(decodeString(397, '\0', 16).intern())) {
                    blnIsActive = activeHeaderName.getValue().equals(decodeString(393, '\u0cb7', 4).intern());
                    if (blnIsActive) {
                        break;
                    }
                }

                Header newKeyHeader = response.getFirstHeader(decodeString(326, '\0', 20).intern());
                if (newKeyHeader != null) {
                    SecureTokenStore.storeToken(newKeyHeader.getValue());
                }

                // if the body is compressed, read it as gzip
                HttpEntity entity = response.getEntity();
                String body;
                if (blnIsActive) {
                    InputStream ips  = AndroidHttpClient.getUngzippedContent(entity);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ips, charset), 8 * 1024);
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    body = sb.toString();
                } else {
                    body = EntityUtils.toString(entity, charset);
                }
                ret = new JSONObject(body);

                lastStatusCode = response.getStatusLine().getStatusCode();

                localException = null;
                break;

            } catch (JSONException e) {
                localException = e;
                lastStatusCode = 100016;
            } catch (ConnectTimeoutException e) {
                localException = e;
                lastStatusCode = 100012;
            } catch (UnknownHostException e) {
                localException = e;
                e.printStackTrace();
                lastStatusCode = 100011;
            } catch (SocketException e) {
                // drop the scheme registry so the next attempt rebuilds the connection setup
                localException = e;
                // Setting 100020 keeps the retry loop going even while offline.
                lastStatusCode = 100020;
                schemeRegistry = null;
            } catch (Exception e) {
                // Other failures leave lastStatusCode at 200, or at 100012 if the abort timer
                // fired first.
                localException = e;
            }

            // Retries while attempts remain and the client is online or the last failure was a
            // timeout or socket error. For example, offline after a JSON error (100016) the loop
            // ends at once, but offline after a timer abort (100012) it keeps going.
            retCount++;
        } while (retCount <= maxAttempts &&
                 (lastStatusCode == 100012 ||
                   !ConnectivityHelper.offline ||
                   lastStatusCode == 100020));

        if (localException != null) {
            // The last failure is rethrown unchecked, whatever its type.
            throw rethrow(localException);
        } else {
            // no exception here, return the json read
            return ret;
        }
    }

    /**
     * Request the versioning of the WebView
     * @return the webview package name/version, or null.
     */

    public static String getWebViewVersion() {
        String agent = null;
        // Returns null while SmiManager has no context.
        Context context = com.lordatra.smi.SmiManager.getInstance().getContext();
        if (context != null) {
            try {
                // From Android O the current WebView provider is queried directly. Earlier
                // versions look up a fixed eighteen-character package name, and a missing package
                // yields null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PackageInfo info = WebView.getCurrentWebViewPackage();
                    agent = info.packageName + decodeString(82, '\uc97d', 1).intern() + info.versionName;
                } else {
                    PackageInfo info = com.lordatra.smi.SmiManager.getInstance().getContext()
                            .getPackageManager().getPackageInfo(decodeString(574, '\u50fc', 18).intern(), 0);
                    agent = info.packageName + decodeString(82, '\uc97d', 1).intern() + info.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                agent = null;
            }
        }

        return agent;
    }


    /**
     * Reports the available and total space of the filesystem holding the app's data directory,
     * the parent of its cache directory, as available, separator, total, in megabytes. Any failure
     * is logged and an empty string returned, so callers skip the header.
     */
    private static String getStorageInfo() {
        try {
            StatFs stat = new StatFs(com.lordatra.smi.SmiManager.getInstance().getContext().getCacheDir().getParent());

            // Available bytes are the block size times the free blocks usable by the app.
            long availableSize = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            long totalSize = stat.getTotalBytes();

            // binary megabytes before Android O, decimal megabytes from O on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // For example, 5,000,000,000 available bytes give 4768 here but 5000 on O and
                // later.
                availableSize = availableSize / (1024 * 1024);
                totalSize = totalSize / (1024 * 1024);
            } else {
                availableSize = availableSize / 1000000;
                totalSize = totalSize / 1000000;
            }
            return availableSize + decodeString(82, '\uc97d', 1).intern() + totalSize;
        } catch (Exception ex) {
            SmiLogger.error(SmiLogger.sourceTag(SmiLogger.SourceTags.UTIL),
                    SmiLogger.eventTag(SmiLogger.EventTags.ERROR),
                    decodeString(644, '\u38b8', 18).intern() + ex, -1);
        }
        return "";
    }


    // decodes a string from the XOR-encoded table
    private static String decodeString(int offset, char key, int size) {
        // Each output char is the table char at offset plus ix, XORed with ix times xorSeed and
        // with key, keeping the low 16 bits; at ix 0 the seed term is zero. offset plus size must
        // not exceed 667: the call with offset 662 and size 5 reads the last five entries.
        char[] result = new char[size];
        for (int ix = 0; ix < size; ix++) {
            result[ix] = (char) (stringTable[offset + ix] ^ ix * xorSeed ^ key);
        }
        return new String(result);
    }

    /**
     * Fills xorSeed and stringTable; the method is public, and any call resets both. The 1334
     * ISO-8859-1 bytes are viewed as big-endian chars, two bytes each, which gives exactly the 667
     * chars copied.
     */
    public static void initStringTable() {
        try {
            xorSeed = 2481839456174332150L;
            final char[] stringTable = new char[667];
            ByteBuffer.wrap(new String(new char[1334])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(stringTable, 0, 667);
            // The table is assigned to the field only after it has been fully filled.
            HttpRequester.stringTable = stringTable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so any Throwable, checked or not, is thrown without a
     * throws clause. The RuntimeException return type is never produced; it lets callers write
     * throw rethrow(e) so that path counts as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
