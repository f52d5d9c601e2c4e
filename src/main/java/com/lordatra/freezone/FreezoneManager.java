package com.lordatra.freezone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lordatra.freezone.interfaces.SmiStateListener;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;

/**
 * State of the freezone screens that the SDK reads: whether a zone is set up for this app, and
 * whether a freezone screen is showing (it then shows the SDK's alerts itself). It also keeps what
 * the screens share: the zone the catalog is asked for, the chat name, the link being opened and
 * the texts of the last sponsored data alert.
 */
public final class FreezoneManager {
    private static final String CATALOG_URL = "https://api.example/catalog/";

    private static FreezoneManager instance;

    /** Title of the notification a freezone screen posts after its alert. */
    public static String notificationTitle;
    private static String alertTitle;
    private static String alertMessage;

    private String zoneId;
    private String zoneIdOverride;
    private String userName;
    private String currentLink;
    private String message;
    private SmiStateListener smiStateListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FreezoneManager() {
        SmiManager.addListener(new SdStateChangeListener() {
            @Override
            public void onChange(final SmiResult result) {
                // The SDK reports from its own threads; the screens alert on the main thread.
                if (result.getSdState() == SdState.SD_NOT_AVAILABLE) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            alert(result);
                        }
                    });
                }
            }
        });
    }

    public static synchronized FreezoneManager getInstance() {
        if (instance == null) {
            instance = new FreezoneManager();
        }
        return instance;
    }

    /** A zone is set up, so the VPN is for this app's freezone content. */
    public boolean isEnabled() {
        return zoneId != null && !zoneId.isEmpty();
    }

    public boolean isFreezoneActive() {
        return smiStateListener != null;
    }

    /**
     * Sets the alert texts for a result that ended sponsored data and hands it to the screen
     * showing, if any.
     */
    private void alert(SmiResult result) {
        SmiStateListener listener = smiStateListener;
        if (listener == null) {
            return;
        }
        Context context = SmiManager.getInstance().getContext();
        boolean limitReached = result.getSdReason() == SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED
                || result.getSdReason() == SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED;
        alertTitle = context.getString(R.string.fz_sd_alert_title);
        alertMessage = context.getString(limitReached ? R.string.fz_sd_alert_limit : R.string.fz_sd_alert_not_available);
        notificationTitle = alertTitle;
        message = context.getString(R.string.fz_sd_notification);
        listener.onSmiResult(result);
    }

    /** The screen that alerts on SDK results; null when no freezone screen is showing. */
    public void setSmiStateListener(SmiStateListener listener) {
        smiStateListener = listener;
    }

    public static String getAlertTitle() {
        return alertTitle;
    }

    public static String getAlertMessage() {
        return alertMessage;
    }

    /** Text of the notification a screen posts once the user answered the alert. */
    public String getMessage() {
        return message;
    }

    /** Arguments of the alert dialog fragments. */
    public Bundle buildAlertArguments(String title, String msg, String btnPosText, String btnNegText, int alertId) {
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_message", msg);
        args.putString("alert_btn_text", btnPosText);
        args.putString("alert_negative_btn_text", btnNegText);
        args.putInt("alert_id", alertId);
        return args;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /** A zone asked for in place of this app's own, given by a deep link; null or empty for none. */
    public String getZoneIdOverride() {
        return zoneIdOverride;
    }

    public void setZoneIdOverride(String zoneIdOverride) {
        this.zoneIdOverride = zoneIdOverride;
    }

    /**
     * The address a catalog request goes to: the setting freezone.catalog.url (a system
     * property), when given, stands for the catalog server's own address.
     */
    public String resolveUrl(String url) {
        return url.replace(CATALOG_URL, System.getProperty("freezone.catalog.url", CATALOG_URL));
    }

    /** The same image over the other scheme, for a card image that failed to load. */
    public String getFallbackImageUrl(String imageUrl) {
        if (imageUrl.startsWith("https://")) {
            return "http://" + imageUrl.substring("https://".length());
        }
        return imageUrl.replaceFirst("^http://", "https://");
    }

    /** Name shown beside this user's chat messages. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The web page a web or live screen opens. */
    public String getCurrentLink() {
        return currentLink;
    }

    public void setCurrentLink(String link) {
        currentLink = link;
    }

    /** Forgets the sponsored web page once the user has left it. */
    public void resetSponsoredWebsite() {
        currentLink = null;
    }
}
