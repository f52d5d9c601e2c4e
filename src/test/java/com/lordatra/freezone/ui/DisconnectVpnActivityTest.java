package com.lordatra.freezone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.lordatra.smi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The disconnect button (ll_dialog_button_negative) is not tested: SmiManager.stopVpnService reads a
 * proc file whose path is a hidden string (internal/SmiManager.java:258-259), so it fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class DisconnectVpnActivityTest {

    @Test
    public void keepButtonTellsTheUserAndCloses() {
        DisconnectVpnActivity screen = Robolectric.buildActivity(DisconnectVpnActivity.class).setup().get();
        assertEquals(screen.getString(R.string.fz_title_disconnect_free_data),
                ((TextView) screen.findViewById(R.id.tv_dialog_two_title)).getText().toString());
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.ll_dialog_button_positive).performClick();
        assertTrue(screen.isFinishing());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
