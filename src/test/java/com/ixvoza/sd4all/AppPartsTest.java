package com.ixvoza.sd4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvoza.sd4all.adapters.IntroViewPagerAdapter;
import com.ixvoza.sd4all.events.EventType;
import com.ixvoza.sd4all.events.LordatraFirebaseAnalyticsManager;
import com.ixvoza.sd4all.network.RetrofitApiRequest;
import com.ixvoza.sd4all.utils.PreferenceManager;
import com.ixvoza.sd4all.utils.Utility;
import com.lordatra.freezone.Freezone;
import com.lordatra.smi.status.SdNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.List;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    /** The campus-stats stand-in, started once; the app reads its address when IRetrofitApi loads. */
    public static String campusStats() throws Exception {
        if (System.getProperty("campus.stats.url") == null) {
            System.setProperty("campus.stats.url",
                    new FileServer(new File("stubs/data/campus-stats")).getUrl());
        }
        return System.getProperty("campus.stats.url");
    }

    @Test
    public void myServiceKeepsTheAppInTheForegroundAndCleansUpWhenTheTaskGoes() {
        Context app = RuntimeEnvironment.getApplication();
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        MyService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        SdNotifier.sendNotification(app, SdNotifier.NotifyMode.STATUS, "status");
        service.onTaskRemoved(new Intent());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void trackedEventsCarryTheCommonFieldsOverTheCallersOnes() {
        PreferenceManager.getInstance().setString(PreferenceManager.KEY_USER_SELECTED_ORG, "Universidade do Norte");
        PreferenceManager.getInstance().setString(PreferenceManager.KEY_USER_NAME, "ra123");
        Utility.setAssetId("asset-9");
        Bundle params = new Bundle();
        params.putString("type", "bottom_navigator");
        params.putString("user_name", "caller");

        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, params);

        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents();
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("click", event.name);
        assertEquals("bottom_navigator", event.params.getString("type"));
        assertEquals("ra123", event.params.getString("user_name"));
        assertEquals("Universidade do Norte", event.params.getString("univ_name"));
        assertEquals("asset-9", event.params.getString("asset_id"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.params.getString("parent_apid"));
        assertTrue(event.params.getString("ts_utc").endsWith("+0000"));
        assertNotNull(event.params.getString("tz"));
    }

    @Test
    public void studentCountsComeFromTheCampusServerAsWholeNumbers() throws Exception {
        campusStats();
        final String[] counts = new String[2];
        final boolean[] done = new boolean[1];
        RetrofitApiRequest.getInstance().getStudentCount("univ-norte", "com.ixvoza.sd4all",
                new RetrofitApiRequest.StudentInfoCallback() {
                    @Override
                    public void onStudentInfoResponse(String today, String university) {
                        counts[0] = today;
                        counts[1] = university;
                        done[0] = true;
                    }
                });
        Freezone.idleUntil(() -> done[0]);
        assertEquals("128", counts[0]);
        assertEquals("42", counts[1]);
    }

    @Test
    public void introPagerInflatesEachLayoutAtItsPosition() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        IntroViewPagerAdapter adapter = new IntroViewPagerAdapter(new int[]{R.layout.fragment_profile, R.layout.layout_alert});
        assertEquals(2, adapter.getCount());

        View second = (View) adapter.instantiateItem(container, 1);
        assertNotNull(second.findViewById(R.id.tv_alert_cta));
        assertNull(second.findViewById(R.id.tv_full_name));
        assertTrue(adapter.isViewFromObject(second, second));
        adapter.destroyItem(container, 1, second);
        assertEquals(0, container.getChildCount());
    }
}
