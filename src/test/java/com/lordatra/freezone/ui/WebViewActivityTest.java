package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String HOME = "https://escola.example/";

    private ActivityController<WebViewActivity> screen;
    private WebViewActivity activity;

    private LordatraWebFragment open() {
        Intent intent = new Intent().putExtra("webLink", HOME);
        screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = screen.get();
        return (LordatraWebFragment) activity.getSupportFragmentManager().findFragmentByTag("webFragment");
    }

    private void back() {
        activity.findViewById(R.id.ll_back_arrow_web).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView openPopup(WebView opener) {
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message);
        return transport.getWebView();
    }

    @After
    public void vpnDown() {
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    @Test
    public void webScreenLoadsItsLinkAndGoesBackThroughPopupsAndHistory() {
        LordatraWebFragment page = open();
        WebView web = page.webView;
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME + "aulas");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME + "aulas", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "aulas");

        WebView first = openPopup(web);
        WebView second = openPopup(first);
        openPopup(second);
        back();
        assertSame(second, LordatraWebFragment.getPopupWebView(page));
        back();
        assertSame(first, LordatraWebFragment.getPopupWebView(page));
        back();
        assertNull(LordatraWebFragment.getPopupWebView(page));
        assertEquals(2, LordatraWebFragment.getWebFrame(page).getChildCount());

        back();
        assertEquals(HOME, web.getUrl());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
        assertNull(FreezoneManager.getInstance().getCurrentLink());
    }

    @Test
    public void intentLinkAsksBeforeLeavingWhileOnFreeData() throws Exception {
        LordatraWebFragment page = open();
        WebView web = page.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "com.example.scanner.Scan";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE), scanner);

        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        client.shouldOverrideUrlLoading(web, link);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.fz_moving_away_alert),
                ((TextView) ask.findViewById(R.id.tv_atb_message)).getText().toString());
        ask.findViewById(R.id.ll_atb_negative).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        client.shouldOverrideUrlLoading(web, link);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_atb_positive).performClick();
        assertEquals("com.example.scanner", shadowOf(activity).getNextStartedActivity().getPackage());

        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        ShadowAlertDialog.reset();
        client.shouldOverrideUrlLoading(web, link);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("com.example.scanner", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void intentLinkOpensOnlyABrowsableActivity() throws Exception {
        LordatraWebFragment page = open();
        WebView web = page.webView;
        ComponentName scan = new ComponentName("com.example.scanner", "com.example.scanner.Scan");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("zxing");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scan);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scan, links);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://scan/#Intent;scheme=zxing;component=com.example.scanner/.Scan;end");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void untrustedCertificateCancelsTheLoad() {
        LordatraWebFragment page = open();
        final List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("escola.example", "Escola CA", "", ""), HOME);
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, handler, error);
        assertEquals(1, answers.size());
        assertEquals("cancel", answers.get(0));
    }

    @Test
    public void backClosesAPopupThatLoadedNothingYet() {
        LordatraWebFragment page = open();
        openPopup(page.webView).loadUrl(HOME + "entrar");
        back();
        assertNull(LordatraWebFragment.getPopupWebView(page));

        openPopup(page.webView);
        back();
        assertNull(LordatraWebFragment.getPopupWebView(page));
    }

    @Test
    public void fileInputIsAnsweredWhileStoragePermissionIsAsked() {
        LordatraWebFragment page = open();
        final List<Uri[]> answers = new ArrayList<>();
        shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, answers::add, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void downloadAfterADrivePageFetchesItsOwnFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LordatraWebFragment page = open();
        WebView web = page.webView;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://drive.google.com/drive/my-drive");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME + "notas.pdf");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(web).getDownloadListener().onDownloadStart(HOME + "notas.pdf", "",
                "attachment; filename=\"notas.pdf\"", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(HOME + "notas.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(web).getDownloadListener().onDownloadStart(HOME + "aula1.pdf", "",
                "attachment; filename=\"aula1.pdf\"", "application/pdf", 100);
        shadowOf(network).setActiveNetworkInfo(online);
        shadowOf(web).getDownloadListener().onDownloadStart(HOME + "aula2.pdf", "",
                "attachment; filename=\"aula2.pdf\"", "application/pdf", 100);
        assertEquals(Uri.parse(HOME + "aula2.pdf"), shadowOf(shadowOf(downloads).getRequest(1)).getUri());
    }

    @Test
    public void sdAlertButtonsContinueOrCloseTheScreen() {
        open();
        Context app = SmiManager.getInstance().getContext();
        SmiManager.notifyListeners(app, new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED));
        shadowOf(Looper.getMainLooper()).idle();
        TwoButtonDialogFragment alert = (TwoButtonDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("alertFragment");
        assertEquals(activity.getString(R.string.fz_sd_alert_limit),
                ((TextView) alert.getView().findViewById(R.id.tv_dialog_two_message)).getText().toString());
        alert.getView().findViewById(R.id.ll_dialog_button_positive).performClick();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alertFragment"));
        assertFalse(activity.isFinishing());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification told = shadowOf(notifications).getNotification(21);
        assertEquals(activity.getString(R.string.fz_sd_notification),
                told.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SmiResult available = new SmiResult();
        available.setSdState(SdState.SD_AVAILABLE);
        SmiManager.notifyListeners(app, available);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alertFragment"));

        SmiManager.getInstance().setStartRequested(true);
        SmiManager.notifyListeners(app, new SmiResult(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE));
        shadowOf(Looper.getMainLooper()).idle();
        alert = (TwoButtonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alertFragment");
        assertEquals(activity.getString(R.string.fz_sd_alert_not_available),
                ((TextView) alert.getView().findViewById(R.id.tv_dialog_two_message)).getText().toString());
        alert.getView().findViewById(R.id.ll_dialog_button_negative).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SmiManager.getInstance().isStartRequested());
        assertTrue(FreezoneManager.getInstance().isFreezoneActive());
        screen.destroy();
        assertFalse(FreezoneManager.getInstance().isFreezoneActive());
    }
}
