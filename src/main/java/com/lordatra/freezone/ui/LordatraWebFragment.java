/*
 * Shows the home page in a WebView, and puts each window the page opens into a new WebView on top
 * of it in the same frame. Earlier popups are kept on a stack so that back presses and closes can
 * unwind them one at a time. Navigation goes through HostWebViewClient, which reposts each network
 * URL as a fresh load on the main thread and passes other schemes to openIntentUrl; that method
 * may ask for confirmation before launching another app. Downloads from the main view or from a
 * popup all end in handleDownload, which picks a file name, waits for storage permission if needed
 * and enqueues the file with DownloadManager; a receiver registered in onCreate reports when that
 * download finishes. A back press raises a flag that the client checks on the next URL to decide
 * whether to go back again, and with the session settings enabled the VPN is resumed in onStart
 * and stopped in onStop.
 */
package com.lordatra.freezone.ui;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.R;
import com.lordatra.smi.cache.SessionState;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.net.HttpRequester;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lordatra home page, a webview with custom Chrome and Client
 * implementations.
 */
public final class LordatraWebFragment extends LordatraBaseFragment {

    private static final String TAG = "[dmi]DmWvFragment";

    /**
     * URL taken from FreezoneManager when the view is created and loaded once into the main
     * WebView.
     */
    private String homeUrl;
    /**
     * Top-most popup WebView now shown over the main view, or null when no popup is open; the
     * popups beneath it are held in popupWebViews.
     */
    private WebView popupWebView;
    public WebView webView;
    public LinearLayout progressLayout;
    private View rootView;
    /**
     * Pending file chooser callback from the page; it is answered once, in onActivityResult or
     * when a newer chooser replaces it, and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Static, so every instance shares the value and isFragmentResumed can read it without a
     * reference; it is set true on view creation and on resume, and false on pause and on the
     * final back press.
     */
    private static boolean resumed;
    private FrameLayout webFrame;
    /**
     * Read once per view creation; it decides whether onStart, onStop and onBackPressed drive the
     * VPN through SmiManager.
     */
    private boolean sdkEnabled;
    /**
     * Id returned by the last DownloadManager enqueue, matched against completion broadcasts; it
     * is 0 until a download starts.
     */
    private long downloadId = 0;
    public DownloadManager downloadManager;
    /**
     * Name chosen by handleDownload, kept in a field so that a download held back for permission
     * can be started from onRequestPermissionsResult.
     */
    private String fileName = null;
    /**
     * URL to download; when it is already set, for example by shouldOverrideUrl for drive links,
     * handleDownload keeps it instead of the listener's URL, and downloadFile clears it once the
     * request is built.
     */
    public String downloadUrl = null;
    /**
     * Stack of the popups below popupWebView, newest last; onCreateWindow pushes the current popup
     * and the close paths pop from the end.
     */
    public List<WebView> popupWebViews = new ArrayList<WebView>();

    /**
     * Set by onBackPressed and cleared by the view client once it has checked the next URL
     * override or page start.
     */
    private boolean backPressed = false;
    /**
     * URL of the last page start seen by onPageStarted.
     */
    private String currentPageUrl = null;
    /**
     * Last URL passed to shouldOverrideUrl; a repeat of it right after a back press triggers
     * another back step.
     */
    private String backUrl = null;
    /**
     * URL the top popup showed at the previous back press; finding the same URL again means going
     * back did not move the page, so the popup is closed.
     */
    private String popupUrl = null;

    /**
     * Broadcast Receiver for download complete actions for webview downloads.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts arrive for downloads from any source, so only the id saved by
            // downloadFile is handled; a broadcast without the extra gives -1.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == referenceId) {
                progressLayout.setVisibility(View.GONE);
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                // Status and title are read back from DownloadManager for that id, because the
                // broadcast carries only the id.
                Cursor c = downloadManager.query(q);
                // With no row for the id, no message is shown; the cursor is closed either way.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    // Every status other than successful is reported as a failed download.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.i(TAG, fileName + ": " + "Download Completed");
                        Toast.makeText(getContext(), R.string.fz_download_complete, Toast.LENGTH_LONG).show();
                    } else {
                        Log.i(TAG, fileName + ": " + "Download Failed");
                        Toast.makeText(getContext(), R.string.fz_download_fail, Toast.LENGTH_LONG).show();
                    }
                }
                c.close();
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.frag_lordatra_web, container, false);
        webView = rootView.findViewById(R.id.wv_lordatra);
        rootView.findViewById(R.id.pb_loading);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        webFrame = rootView.findViewById(R.id.wv_frame);

        homeUrl = FreezoneManager.getInstance().getCurrentLink();
        // Marks the fragment as active as soon as its view exists, before onResume runs.
        resumed = true;

        sdkEnabled = (SessionState.getSettings().isEnabled());

        webView.loadUrl(homeUrl);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The main WebView is configured here; onCreateWindow repeats the same view and settings
        // setup for each popup, so a change here usually belongs there too.
        webView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.setAnimationCacheEnabled(false);
        webView.setDrawingCacheEnabled(true);
        webView.setSaveEnabled(true);
        webView.setWillNotCacheDrawing(false);
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per WebView and exists only from Lollipop on,
            // so each popup enables it again.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Windows opened by the page become stacked popups through PopupChromeClient, and
        // downloads from this view go to MainDownloadListener.
        webView.setWebChromeClient(new PopupChromeClient());
        webView.setWebViewClient(new HostWebViewClient());
        webView.setDownloadListener(new MainDownloadListener(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // Up to Lollipop MR1 the normal cache policy is used; later versions use cached content
        // even when it is stale, and go to the network only when nothing is cached.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess(true);
        // Both settings are needed for window.open and targeted links to reach onCreateWindow
        // instead of loading in this view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // Starts from the platform's default agent; shouldOverrideUrl switches to another string
        // only for sign-in URLs, and restores this default for every other URL.
        webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(getContext()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only with the session settings enabled, the VPN is resumed when the fragment starts,
        // unless it is already active.
        if (sdkEnabled) {
            SmiManager smiManager = SmiManager.getInstance();
            if (!SmiManager.isVpnActive()) {
                smiManager.resumeVpn();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public static boolean isFragmentResumed() {
        return resumed;
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "onStop");
        // Mirrors onStart: when the fragment stops, an active VPN is stopped and the start request
        // flag is cleared.
        if (sdkEnabled) {
            SmiManager smiManager = SmiManager.getInstance();
            if (SmiManager.isVpnActive()) {
                smiManager.stopVpnService(false);
                smiManager.setStartRequested(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; both depend on an attached activity.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Raised before any branch runs, so the view client can tell that the next navigation
        // comes from a back press.
        backPressed = true;
        // Order matters: an open popup is unwound first, then the main view's history; only when
        // neither is left is the session reset and the press handed to the base fragment.
        if (popupWebView != null) {
            goBackOrClosePopup();
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            Log.i(TAG, "Reset Sponsored Website");
            SmiManager smiManager = SmiManager.getInstance();
            // With the settings enabled, an active VPN is stopped; otherwise FreezoneManager
            // resets its sponsored site instead.
            if (sdkEnabled) {
                if (SmiManager.isVpnActive()) {
                    smiManager.stopVpnService(true);
                }
            } else {
                FreezoneManager.getInstance().resetSponsoredWebsite();
            }
            smiManager.setStartRequested(false);
            resumed = false;
            return super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        // Only request code 2, used by openFileChooser, is handled; results for other codes return
        // here without reaching the base class.
        if (requestCode != 2) {
            return;
        }
        if (filePathCallback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Outcomes: RESULT_OK without data gives an empty array, RESULT_OK with a data URI gives a
        // one-element array, and a cancel, or data without a URI, gives null, which tells the
        // WebView that no file was chosen.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                results = new Uri[0];
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        filePathCallback.onReceiveValue(results);
        // Cleared so the same callback is never answered twice.
        filePathCallback = null;
    }

    /**
     * Implementation of WebChromeClient and other listener methods.
     */
    public final class PopupChromeClient extends WebChromeClient implements DownloadListener {
        /**
         * The enclosing fragment, whose popup stack and frame this client changes.
         */
        private LordatraWebFragment host = LordatraWebFragment.this;
        /**
         * Popup that was on top when this client last opened a window; onDownloadStart may bring
         * it back to the front.
         */
        private WebView popupView = null;

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // A download from a popup first drops the newest stacked popup, then either steps the
            // current popup back or removes it from the frame.
            if (host.popupWebViews != null && host.popupWebViews.size() > 0) {
                host.popupWebViews.remove(host.popupWebViews.size() - 1);
            }
            if (popupWebView.canGoBack()) {
                popupWebView.goBack();
            } else {
                webFrame.removeView(popupWebView);
                if (popupView != null) {
                    // When the stack still holds a popup, it becomes popupWebView, and popupView
                    // is removed and added again so that it is drawn on top of the frame.
                    if (host.popupWebViews != null && host.popupWebViews.size() > 0) {
                        int size = host.popupWebViews.size();
                        try {
                            popupWebView = host.popupWebViews.remove(host.popupWebViews.size() - 1);
                            webFrame.removeView(popupView);
                            webFrame.addView(popupView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Naming, permission checks and enqueueing then work the same as for downloads from
            // the main view.
            handleDownload(host, url, contentDisposition, mimeType);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The progress overlay is hidden once a page reports full progress; onPageFinished
            // hides it as well.
            if (newProgress == 100) {
                progressLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the callback will be answered; openFileChooser
            // answers it with null at once when permission is missing.
            LordatraWebFragment.openFileChooser(host, filePathCallback);
            return true;
        }


        @Override
        public boolean onCreateWindow(final WebView view, final boolean isDialog,
                                      final boolean isUserGesture, final Message resultMsg) {
            /**
             * Open the new window in a popup WebView stacked over the current one.
             */
            if (getPopupWebView(host) != null) {
                // The popup now on top is pushed onto the stack and stays in the frame beneath the
                // new one, so closing the new popup shows it again.
                popupView = getPopupWebView(host);
                host.popupWebViews.add(host.popupWebViews.size(), popupView);
            }
            // The new WebView takes the top place; each setting below repeats the main view's
            // setup from onActivityCreated.
            setPopupWebView(host, new WebView(view.getContext()));

            getPopupWebView(host).setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            getPopupWebView(host).setFocusableInTouchMode(true);
            getPopupWebView(host).setFocusable(true);
            getPopupWebView(host).setAnimationCacheEnabled(false);
            getPopupWebView(host).setDrawingCacheEnabled(true);
            getPopupWebView(host).setSaveEnabled(true);
            getPopupWebView(host).setWillNotCacheDrawing(false);
            getPopupWebView(host).setAlwaysDrawnWithCacheEnabled(true);
            getPopupWebView(host).setScrollbarFadingEnabled(true);
            getPopupWebView(host).setVerticalScrollBarEnabled(false);
            getPopupWebView(host).setHorizontalScrollBarEnabled(false);
            // Each popup gets its own clients, so a window it opens stacks a further popup, and
            // its navigation follows the same rules as the main view.
            getPopupWebView(host).setWebViewClient(host.new HostWebViewClient());
            getPopupWebView(host).setWebChromeClient(host.new PopupChromeClient());
            // Downloads started in the new popup come back to this client's onDownloadStart, which
            // unwinds popups before downloading.
            getPopupWebView(host).setDownloadListener(this);
            WebSettings webSettings = getPopupWebView(host).getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSaveFormData(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }


            webSettings.setAllowFileAccess(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);

            webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(host.getContext()));

            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(getPopupWebView(host), true);
            }

            // The popup fills the frame and, because it is added last, is drawn over the main view
            // and any earlier popups.
            getPopupWebView(host).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWebFrame(host).addView(getPopupWebView(host));
            // The page's new window is bound to this WebView by placing it in the transport
            // carried by the message and sending the message back; returning true confirms that
            // the window was created.
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(getPopupWebView(host));
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // When a page closes its own window, the top popup is removed and nothing is launched.
            closePopup(host, null, false);
        }
    }

    /**
     * Handles a back press inside a popup. Example: the popup shows B, and the first press records
     * B and calls goBack; if a redirect leaves the popup on B, the next press finds B equal to the
     * recorded URL and dismisses the popup instead of going back again.
     */
    private void goBackOrClosePopup() {
        // The emptiness check covers the first press, when no URL has been recorded yet.
        if (!TextUtils.isEmpty(popupUrl) && popupUrl.equalsIgnoreCase(popupWebView.getUrl())) {
            dismissPopup();
        } else {
            popupUrl = popupWebView.getUrl();
            if (popupWebView.canGoBack()) {
                String url = popupWebView.getUrl();
                popupWebView.goBack();
            } else {
                dismissPopup();
            }
        }
    }

    /**
     * Removes the top popup. If the stack holds another, that one becomes current and is added
     * again so it sits on top of the frame; with an empty stack the popup is hidden, cleared, and
     * the main page is reloaded.
     */
    private void dismissPopup() {
        webFrame.removeView(popupWebView);
        int size = popupWebViews.size();
        if (popupWebViews.size() > 0) {
            try {
                WebView popup = popupWebViews.remove(popupWebViews.size() - 1);
                popupWebView = popup;
                webFrame.removeView(popup);
                webFrame.addView(popupWebView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            popupWebView.setVisibility(View.GONE);
            popupWebView = null;
            webView.reload();
        }
    }

    /**
     * Static entry point that lets the view client unwind popups the way a back press does.
     */
    public static void handleBackNavigation(LordatraWebFragment host) {
        host.goBackOrClosePopup();
    }

    /**
     * Removes the top popup from the frame and makes the previous one current without adding it
     * again, because onCreateWindow left it in the frame. When openApp is true the intent is
     * started from this fragment; when it is false the intent may be null and is not used.
     */
    public static void closePopup(LordatraWebFragment host, Intent intent, boolean openApp) {
        if (host.popupWebView != null) {
            int size = host.popupWebViews.size();
            host.webFrame.removeView(host.popupWebView);
            host.popupWebView = host.popupWebViews.size() > 0 ? host.popupWebViews.remove(host.popupWebViews.size() - 1) : null;
        }
        if (openApp) {
            host.startActivity(intent);
        }
    }

    /**
     * Picks a file name in steps: the Content-Disposition filename first, then URLUtil's guess,
     * then the URL's last segment when it ends in the MIME type's extension, and finally a random
     * number with that extension.
     */
    public static void handleDownload(LordatraWebFragment host, String url, String contentDisposition, String mimeType) {
        host.fileName = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            try {
                // Quoted form: for attachment; filename="report 1.pdf", the text from just after
                // the opening quote (index + 10) up to the last quote gives report 1.pdf.
                if (contentDisposition.contains("filename=\"")) {
                    host.fileName = contentDisposition.substring(contentDisposition
                            .indexOf("filename=\"") + 10, contentDisposition
                            .lastIndexOf("\""));
                } else if (contentDisposition.contains("filename=")) {
                    // Unquoted form: everything after filename= (index + 9) is taken, so
                    // filename=a.zip gives a.zip, along with any parameters that follow it.
                    host.fileName = contentDisposition.substring(contentDisposition
                            .indexOf("filename=") + 9);
                }
            } catch (Exception e) {
                // If the quotes are laid out so that substring throws, the name stays null and the
                // later steps choose one.
                e.printStackTrace();
            }
        }

        // URLUtil.guessFileName is tried only when the URL, the disposition and the MIME type are
        // all non-empty.
        if (TextUtils.isEmpty(host.fileName) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(contentDisposition) && !TextUtils.isEmpty(mimeType)) {
            host.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        // Keeps only the text after the last slash or backslash, with spaces removed; a name of .
        // or .. becomes null.
        host.fileName = lastPathSegment(host.fileName);

        // Stays unknown unless the MIME type maps to an extension that the URL also ends with, or
        // the random fallback below finds a mapping.
        String extension = "unknown";
        if (TextUtils.isEmpty(host.fileName) && !TextUtils.isEmpty(mimeType)) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(extension)) {
                // Example: for application/pdf the extension is pdf, and .../files/guide.pdf
                // yields guide.pdf; a URL that does not end in pdf leaves the name empty and the
                // extension unknown.
                if (url.endsWith(extension)) {
                    host.fileName = url.substring(url.lastIndexOf("/") + 1);
                } else {
                    extension = "unknown";
                }
            } else {
                extension = "unknown";
            }
        }

        if (TextUtils.isEmpty(host.fileName)) {
            Date aDate = new Date();
            SecureRandom random = new SecureRandom();
            random.setSeed(aDate.getTime());
            // nextInt(90000) returns 0 to 89999, so the number always has five digits, from 10000
            // to 99999.
            int randomNumber = random.nextInt(90000) + 10000;

            if (!TextUtils.isEmpty(mimeType)) {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (!TextUtils.isEmpty(ext)) {
                    extension = ext;
                }
            }

            // Example: 48213.pdf for application/pdf, or 48213.unknown when there is no MIME type
            // or no mapping for it.
            host.fileName = randomNumber + "." + extension;
        }

        // Spaces are removed again because the URL-segment branch above does not pass through
        // lastPathSegment.
        host.fileName = host.fileName.replaceAll(" ", "");

        if (TextUtils.isEmpty(host.downloadUrl) && !extension.contains("unknown")) {
            host.downloadUrl = url;
        }

        // A download URL stored earlier, such as a drive page from shouldOverrideUrl, is kept;
        // otherwise the listener's URL is used.
        if (TextUtils.isEmpty(host.downloadUrl)) {
            host.downloadUrl = url;
        }

        // Without permission, the name and URL stay in fields, and onRequestPermissionsResult
        // starts the download under request code 20.
        if (host.hasStoragePermission()) {
            host.downloadFile(host.fileName, host.downloadUrl);
        } else {
            host.requestStoragePermission(20);
        }
    }

    /**
     * Example: dir/sub\a b.txt becomes ab.txt; with no separator, lastIndexOf gives -1, so the
     * whole stripped string is kept. Returns null for null input and for . or ..
     */
    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String stripped = name.replaceAll(" ", "");
        String base = stripped.substring(Math.max(stripped.lastIndexOf('/'), stripped.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return null;
        }
        return base;
    }

    /**
     * Static accessors let the listener and client classes read and replace the top popup;
     * setPopupWebView changes neither the frame nor the stack.
     */
    public static WebView getPopupWebView(LordatraWebFragment host) {
        return host.popupWebView;
    }

    public static WebView setPopupWebView(LordatraWebFragment host, WebView popupWebView) {
        return host.popupWebView = popupWebView;
    }

    /**
     * Any earlier callback is answered with null first so that it is not left pending when
     * replaced; the result comes back to onActivityResult through request code 2.
     */
    public static void openFileChooser(LordatraWebFragment host, ValueCallback<Uri[]> callback) {
        if (host.hasStoragePermission()) {
            if (host.filePathCallback != null) {
                host.filePathCallback.onReceiveValue(null);
            }
            host.filePathCallback = callback;

            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.setType("*/*");

            // No extra initial intents are added, so the chooser lists only the handlers of the
            // GET_CONTENT intent.
            Intent[] intentArray = new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            host.startActivityForResult(chooserIntent, 2);
        } else {
            // Without permission, the page's request is cancelled at once;
            // onRequestPermissionsResult does not act on code 21, so the user must start the
            // chooser again.
            callback.onReceiveValue(null);
            host.requestStoragePermission(21);
        }
    }

    /**
     * Implementation of WebViewClient, handles web requests
     */
    public final class HostWebViewClient extends WebViewClient {
        /**
         * Enclosing fragment whose back flags, progress overlay and download URL this client reads
         * and updates.
         */
        private LordatraWebFragment host = LordatraWebFragment.this;
        /**
         * Set when a .pdf page starts, so that onPageFinished can tell a finish that had a
         * matching start from one that did not.
         */
        private boolean pdfLoading = false;
        private String playStorePrefix = "https://play.google.com/store/apps/details?id=";
        private String marketPrefix = "market://details?id=";
        private String googleRedirectPrefix = "https://www.google.com/url?q=";
        private String aboutPrefix = "about:";

        /**
         * Both overloads, for newer and older platform versions, lead into shouldOverrideUrl so
         * the same rules apply to each.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return shouldOverrideUrl(view, uri.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl(view, url);
        }

        private boolean shouldOverrideUrl(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading() URL: " + url);

            // about: URLs keep the platform's default handling, which lets the WebView load them
            // itself.
            if (url.startsWith(aboutPrefix)) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * Google sign-in pages get a dedicated user agent.
             */
            if (url.contains("accounts.google.com/o/oauth2")) {
                // HttpRequester supplies the string; when it is empty, the current agent is kept.
                String version = HttpRequester.getWebViewVersion();
                if (!TextUtils.isEmpty(version)) {
                    view.getSettings().setUserAgentString(version);
                }
            } else {
                // Every other URL restores the default agent, which undoes the sign-in agent on
                // the next navigation.
                view.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(host.getContext()));
            }


            // When a back press is followed by an override for the same URL as the last one, the
            // flag is cleared, another back step is taken, and this load is dropped by returning
            // true.
            if (isBackPressed(host) && !TextUtils.isEmpty(getBackUrl(host)) && url.equalsIgnoreCase(getBackUrl(host))) {
                clearBackPressed(host);
                onBackPressed();
                return true;
            }

            // Recorded after the check so that the next back press compares against this URL.
            setBackUrl(host, url);
            try {
                // Loads are posted to the main looper instead of being allowed to go ahead:
                // returning true cancels the original navigation, and the posted load starts a new
                // one, with the URL rewritten where needed. A null activity throws here and falls
                // into the catch.
                Handler handler = new Handler(host.getActivity().getMainLooper());
                if (URLUtil.isNetworkUrl(url)) {
                    /**
                     * Play Store links are handed to the intent handler.
                     */
                    if (url.contains(playStorePrefix)) {
                        marketPrefix += url.substring(playStorePrefix.length());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The https link itself is passed on; openIntentUrl parses it into
                                // a view intent that an installed app may handle.
                                dispatchIntentUrl(HostWebViewClient.this, view, url);
                            }
                        });
                        return true;
                    }

                    // The overlay is shown here because the posted load will start a new page.
                    host.progressLayout.setVisibility(View.VISIBLE);
                    String urlString = url;

                    /**
                     * Links through prototype.com are loaded from their query string.
                     */
                    if (urlString.contains("prototype.com")) {
                        try {
                            URL aUrl = new URL(url);
                            // getQuery returns the text after the question mark; if parsing fails,
                            // the full URL is loaded.
                            urlString = aUrl.getQuery();
                        } catch (Exception e) {
                            urlString = url;
                        }
                    }

                    if (url.endsWith(".pdf")) {
                        url.contains("gview?embedded=true&url");
                    }
                    // A drive link is remembered as the URL to download, so a download started
                    // from that page uses it; any other network navigation clears it.
                    if (url.contains("drive.google.com")) {
                        host.downloadUrl = url;
                    } else {
                        host.downloadUrl = null;
                    }
                    handler.post(new LoadUrlRunnable(view, urlString));
                } else {
                    // Non-network schemes, such as intent: or market:, go to openIntentUrl on the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchIntentUrl(HostWebViewClient.this, view, url);
                        }
                    });
                }
            } catch (Exception e) {
                // On failure, returning false lets the WebView load the URL itself.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, final String loadedUrl, Bitmap favicon) {
            super.onPageStarted(view, loadedUrl, favicon);

            // On the first page start after a back press, a Google redirect page unwinds the top
            // popup when one is open; otherwise, a start for the page already shown, with no back
            // URL or the same one, takes another back step.
            if (isBackPressed(host)) {
                clearBackPressed(host);
                if (loadedUrl.contains(googleRedirectPrefix) && getPopupWebView(host) != null) {
                    handleBackNavigation(host);
                } else if (!TextUtils.isEmpty(getCurrentPageUrl(host)) && getCurrentPageUrl(host).equalsIgnoreCase(loadedUrl)) {
                    if (TextUtils.isEmpty(getBackUrl(host)) || getBackUrl(host).equalsIgnoreCase(loadedUrl)) {
                        onBackPressed();
                    }
                }
            }

            host.progressLayout.setVisibility(View.VISIBLE);
            if (loadedUrl.endsWith(".pdf")) {
                pdfLoading = true;
            }
            // Stored after the comparison above so that the check uses the page shown before this
            // start.
            setCurrentPageUrl(host, loadedUrl);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            // A .pdf finish without a matching start is loaded again; one that had a matching
            // start only clears the flag.
            if (url.endsWith(".pdf")) {
                if (!pdfLoading) {
                    view.loadUrl(url);
                } else {
                    pdfLoading = false;
                }
            }
            host.progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                       final SslError error) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());

            builder.setTitle(host.getActivity().getString(R.string.fz_title_warning));
            builder.setMessage(host.getActivity().getString(R.string.fz_message_untrusted_certificate))
                    .setCancelable(true)
                    .setPositiveButton(host.getActivity().getString(R.string.fz_action_yes),
                            new ProceedSslListener(handler))
                    .setNegativeButton(host.getActivity().getString(R.string.fz_action_no),
                            new CancelSslListener(handler));
            final AlertDialog dialog = builder.create();

            if (error != null) {
                if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                    handler.cancel();
                } else {
                    handler.cancel();
                }
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                              final String hostName, final String realm) {
            // Credentials are collected in a two-field dialog; the sign-in button resumes the
            // request through LoginClickListener, and cancel rejects it through
            // CancelAuthListener.
            final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());

            final EditText username = new EditText(host.getActivity());
            final EditText password = new EditText(host.getActivity());

            LinearLayout alertLayout = new LinearLayout(host.getActivity());
            alertLayout.setOrientation(LinearLayout.VERTICAL);
            alertLayout.addView(username);
            alertLayout.addView(password);

            username.setHint(host.getActivity().getString(R.string.fz_hint_username));

            // Both the input type and the transformation are set, so the keyboard is a password
            // keyboard and the typed characters are masked.
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            password.setTransformationMethod(new PasswordTransformationMethod());
            password.setHint(host.getActivity().getString(R.string.fz_hint_password));

            builder.setTitle(host.getActivity().getString(R.string.fz_title_sign_in));
            builder.setView(alertLayout);
            builder.setCancelable(true)
                    .setPositiveButton(host.getActivity().getString(R.string.fz_title_sign_in),
                            new LoginClickListener(username, password, handler))
                    .setNegativeButton(host.getActivity().getString(R.string.fz_action_cancel),
                            new CancelAuthListener(handler));
            builder.create().show();
        }

        @Override
        public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
            // After a zoom change, only a visible view is redrawn.
            if (view.isShown()) {
                view.invalidate();
            }
        }

        /**
         * Attempts to open intent URLs in the appropriate application.
         *
         * @param url The URL to open.
         */
        private void openIntentUrl(WebView view, String url) {
            try {
                Context context = view.getContext();
                // URI_INTENT_SCHEME turns intent: URLs into their full intent; any other URL
                // becomes a view intent for that URL.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Restricting to browsable activities and clearing the component and selector
                    // means only apps whose filters accept the link can be chosen, not a component
                    // named in the URL.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // MATCH_DEFAULT_ONLY finds only activities that accept the default category,
                    // which startActivity requires.
                    ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        view.stopLoading();
                        // While the VPN is connected, the user must confirm leaving first;
                        // otherwise the top popup is closed and the app is started directly.
                        if (VpnStatus.isVPNConnected()) {
                            showTwoButtonAlert(host, intent);
                        } else {
                            closePopup(host, intent, true);
                        }
                    } else {
                        // With no app to handle it, the intent's browser_fallback_url extra is
                        // tried: a network URL is loaded in this view, and any other scheme is
                        // parsed again recursively.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            if (!URLUtil.isNetworkUrl(fallbackUrl)) {
                                openIntentUrl(view, fallbackUrl);
                            } else {
                                view.loadUrl(fallbackUrl);
                            }
                        } else {
                            Log.i(TAG, "browser_fallback not available");
                        }
                    }
                } else {
                    Log.i(TAG, "intent is null");
                    showUrlSchemeAlert(host);
                }
            } catch (URISyntaxException e) {
                /**
                 * The URL could not be parsed, tell the user it cannot be opened.
                 */
                showUrlSchemeAlert(host);
            }
        }

    }

    /**
     * Single-button alert saying the URL cannot be opened. It hides the progress overlay, cannot
     * be dismissed by back or outside taps, and its OK closes the top popup through
     * DismissListener.
     */
    public static void showUrlSchemeAlert(LordatraWebFragment host) {
        View view = host.getLayoutInflater().inflate(R.layout.alert_with_cta, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        TextView cta = view.findViewById(R.id.tv_oba_cta);
        TextView title = view.findViewById(R.id.tv_oba_title);

        cta.setText(host.getString(R.string.fz_ok));
        title.setText(host.getString(R.string.fz_url_schema_alert));

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        try {
            // If setting the background fails, only the transparent background is lost; the alert
            // is still shown.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        host.progressLayout.setVisibility(View.GONE);
        cta.setOnClickListener(new DismissListener(host, dialog));
        dialog.show();
    }

    /**
     * Confirmation before launching another app: continue closes the top popup and starts the
     * intent, while close only closes the top popup.
     */
    public static void showTwoButtonAlert(LordatraWebFragment host, Intent intent) {
        View view = host.getLayoutInflater().inflate(R.layout.alert_two_btn, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
        TextView title = view.findViewById(R.id.tv_atb_title);
        TextView message = view.findViewById(R.id.tv_atb_message);
        TextView positive = view.findViewById(R.id.tv_atb_positive);
        TextView negative = view.findViewById(R.id.tv_atb_negative);
        LinearLayout positiveLayout = view.findViewById(R.id.ll_atb_positive);
        LinearLayout negativeLayout = view.findViewById(R.id.ll_atb_negative);

        title.setText(host.getString(R.string.fz_fup_title_message_for_app_click));
        message.setText(host.getString(R.string.fz_moving_away_alert));
        positive.setText(host.getString(R.string.fz_continue));
        negative.setText(host.getString(R.string.fz_close));

        builder.setView(view);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        positiveLayout.setOnClickListener(new PositiveIntentListener(host, dialog, intent));
        negativeLayout.setOnClickListener(new DismissIntentListener(host, dialog, intent));
        dialog.show();
    }

    /**
     * Static bridge that lets posted runnables reach the client's private openIntentUrl.
     */
    public static void dispatchIntentUrl(HostWebViewClient client, WebView view, String url) {
        client.openIntentUrl(view, url);
    }

    /**
     * backPressed is raised by onBackPressed and lowered by the view client once the next override
     * or page start has checked it.
     */
    public static boolean isBackPressed(LordatraWebFragment host) {
        return host.backPressed;
    }

    public static boolean clearBackPressed(LordatraWebFragment host) {
        return host.backPressed = false;
    }

    public static String getCurrentPageUrl(LordatraWebFragment host) {
        return host.currentPageUrl;
    }

    public static String setCurrentPageUrl(LordatraWebFragment host, String currentPageUrl) {
        return host.currentPageUrl = currentPageUrl;
    }

    public static String getBackUrl(LordatraWebFragment host) {
        return host.backUrl;
    }

    public static String setBackUrl(LordatraWebFragment host, String backUrl) {
        return host.backUrl = backUrl;
    }

    public static FrameLayout getWebFrame(LordatraWebFragment host) {
        return host.webFrame;
    }


    /**
     * Returns false when there is no active network, or when the lookup throws, for example with
     * no context.
     */
    private boolean isNetworkConnected() {
        boolean isConnected = false;
        Context context = getContext();
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    private void downloadFile(String filename, String downloadUrl) {
        // Called only so that the Downloads folder is created if missing; the returned path is not
        // used.
        getDownloadDirectory();

        if (isNetworkConnected()) {
            // With no activity, name or URL, nothing is enqueued and no message is shown.
            if (getActivity() != null && !TextUtils.isEmpty(filename) && !TextUtils.isEmpty(downloadUrl)) {
                try {
                    downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(downloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle(filename);
                    request.setDescription(getString(R.string.fz_downloading));
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    // The file goes to the shared Downloads folder under the chosen name.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                    // Cleared before enqueueing so that the next download does not reuse this URL.
                    this.downloadUrl = null;
                    if (downloadManager != null) {
                        Log.i(TAG, "Download started for: " + filename);
                        Log.i(TAG, "url: " + downloadUrl);
                        // The id is kept for downloadReceiver, which ignores completions of any
                        // other download; a newer download replaces it.
                        downloadId = downloadManager.enqueue(request);
                        Toast.makeText(getContext(), R.string.fz_downloading, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), R.string.fz_download_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Without a network, the pending URL is dropped, so the next download starts from its
            // own URL.
            this.downloadUrl = null;
            Toast.makeText(getContext(), R.string.fz_data_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Registered for the fragment's whole life and unregistered in onDestroy; both require
            // an attached activity.
            getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Creates only the last folder level, with mkdir, and returns the absolute path, or an empty
     * string if the lookup throws.
     */
    private static String getDownloadDirectory() {
        String internalFilePath = "";
        try {
            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadFolder.exists()) {
                downloadFolder.mkdir();
            }
            return downloadFolder.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return internalFilePath;
        }
    }

    /**
     * True below Marshmallow or with no activity; otherwise both the read and the write storage
     * permissions must be granted.
     */
    private boolean hasStoragePermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity() == null
                || (getActivity().checkSelfPermission(permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED))
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity() == null
                || (getActivity().checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED));
    }

    private void requestStoragePermission(int requestCode) {
        // Below Marshmallow, or with no activity, nothing is requested, so no result callback
        // follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, the read permission, is checked. Code 20 resumes the download
        // held back by handleDownload, and a denied code 20 drops the stored URL; code 21 from the
        // file chooser gets no follow-up here.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 20) {
                downloadFile(fileName, downloadUrl);
            }
        } else if (requestCode == 20) {
            downloadUrl = null;
        }
    }
}
