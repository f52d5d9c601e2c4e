package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.ixvoza.sd4all.SDAllApplication;
import com.ixvoza.sd4all.utils.PreferenceManager;
import com.lordatra.freezone.ui.DisconnectVpnActivity;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.status.SdNotifier;
import com.lordatra.smi.ui.VpnPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void appStartLeavesSponsoredDataNotAvailable() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(SDAllApplication.class, app.getClass());
        assertSame(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        assertEquals(3, SmiVpnSdk.getCurrentSdState().getStatusCode());

        SdNotifier.sendNotification(app, SdNotifier.NotifyMode.STATUS, "status");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        SmiVpnSdk.removeNotification();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        SmiManager.getInstance().setSdState(SdState.SD_AVAILABLE);
        SdNotifier.sendNotification(app, SdNotifier.NotifyMode.STATUS, "status");
        SmiManager.getInstance().setSdState(SdState.SD_NOT_AVAILABLE);
        PendingIntent open = shadowOf(manager).getAllNotifications().get(0).contentIntent;
        assertEquals(DisconnectVpnActivity.class.getName(),
                shadowOf(open).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void statusCodesMapToStates() {
        assertSame(SdState.WIFI, SdState.valueOf(1));
        assertSame(SdState.SD_AVAILABLE, SdState.valueOf(2));
        assertSame(SdState.SD_AVAILABLE, SdState.valueOf(6));
        assertSame(SdState.SD_NOT_AVAILABLE, SdState.valueOf(3));
        assertSame(SdState.SD_NOT_AVAILABLE, SdState.valueOf(0));
        assertEquals(1, SdState.WIFI.getStatusCode());
        assertEquals(2, SdState.SD_AVAILABLE.getStatusCode());
    }

    @Test
    public void cancelledVpnPermissionReachesEveryListener() {
        final List<SmiResult> heard = new ArrayList<>();
        SmiManager.addListener(new SdStateChangeListener() {
            @Override
            public void onChange(SmiResult result) {
                heard.add(result);
            }
        });
        PreferenceManager.getInstance().setInt("sd_status", 2);

        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
        activity.onActivityResult(70, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertSame(SdState.SD_NOT_AVAILABLE, heard.get(0).getSdState());
        assertSame(SdReason.SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED, heard.get(0).getSdReason());
        assertEquals(3, PreferenceManager.getInstance().getInt("sd_status", 0));
        assertSame(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
    }
}
