package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/*
 * The screen is opened without a link: its web page (LordatraWebFragment) can't be made here, as
 * SessionState needs a hidden string (Settings2.java:56), so only the SD alerts are tested.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static String alertMessage(WebViewActivity activity) {
        TwoButtonDialogFragment alert = (TwoButtonDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("alertFragment");
        return alert == null ? null
                : ((TextView) alert.getView().findViewById(R.id.tv_dialog_two_message)).getText().toString();
    }

    private static void sdkReports(SmiResult result) {
        SmiManager.notifyListeners(SmiManager.getInstance().getContext(), result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdAlertButtonsContinueOrCloseTheScreen() {
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity activity = screen.get();

        sdkReports(new SmiResult(SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED));
        assertEquals(activity.getString(R.string.fz_sd_alert_limit), alertMessage(activity));
        activity.findViewById(R.id.ll_dialog_button_positive).performClick();
        assertNull(alertMessage(activity));
        assertFalse(activity.isFinishing());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification told = shadowOf(notifications).getNotification(21);
        assertEquals(activity.getString(R.string.fz_sd_notification),
                told.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        SmiResult available = new SmiResult();
        available.setSdState(SdState.SD_AVAILABLE);
        sdkReports(available);
        assertNull(alertMessage(activity));

        SmiManager.getInstance().setStartRequested(true);
        sdkReports(new SmiResult(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE));
        assertEquals(activity.getString(R.string.fz_sd_alert_not_available), alertMessage(activity));
        activity.findViewById(R.id.ll_dialog_button_negative).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SmiManager.getInstance().isStartRequested());

        assertTrue(FreezoneManager.getInstance().isFreezoneActive());
        screen.destroy();
        assertFalse(FreezoneManager.getInstance().isFreezoneActive());
    }
}
