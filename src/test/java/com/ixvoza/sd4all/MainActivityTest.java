package com.ixvoza.sd4all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.ixvoza.sd4all.ui.LoginActivityUser;
import com.lordatra.freezone.Freezone;
import com.lordatra.freezone.ui.LordatraBaseFragment;
import com.lordatra.freezone.ui.LordatraFragment;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.internal.SmiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private FileServer catalog;
    private MainActivity main;

    @Before
    public void startCatalog() throws Exception {
        catalog = Freezone.startCatalog();
    }

    @After
    public void stopCatalog() {
        catalog.stop();
    }

    private MainActivity open(Intent intent) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ra123@students.example", "abc123");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return main;
    }

    private LordatraFragment page() {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (LordatraFragment) fragment;
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Freezone.idleUntil(() -> true);
    }

    @Test
    public void tabsShowTheirTitlesAndIconsAndSwitchAndReselectPages() {
        open(new Intent());
        TabLayout tabs = main.findViewById(R.id.tl_main_screen);
        View apps = tabs.getTabAt(0).getCustomView();
        View web = tabs.getTabAt(1).getCustomView();
        assertEquals("Apps", ((TextView) apps.findViewById(R.id.tv_tab_title)).getText().toString());
        assertEquals(View.VISIBLE, apps.findViewById(R.id.tab_view_underline).getVisibility());
        assertEquals(R.drawable.ic_web_unselected,
                shadowOf(((ImageView) web.findViewById(R.id.iv_img_tab)).getDrawable()).getCreatedFromResId());
        assertEquals("app", page().getArguments().getString("category"));
        assertEquals(main.getPackageName(), page().getArguments().getString("orgAppId"));

        tabs.getTabAt(1).select();
        Freezone.idleUntil(() -> true);
        LordatraFragment webPage = page();
        assertEquals("web", webPage.getArguments().getString("category"));
        assertEquals("Websites", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, apps.findViewById(R.id.tab_view_underline).getVisibility());
        assertEquals(R.drawable.ic_web_selected,
                shadowOf(((ImageView) web.findViewById(R.id.iv_img_tab)).getDrawable()).getCreatedFromResId());

        tabs.getTabAt(1).select();
        Freezone.idleUntil(() -> true);
        assertNotSame(webPage, page());
        tabs.getTabAt(0).select();
        Freezone.idleUntil(() -> true);
        LordatraFragment appsPage = page();
        assertEquals("app", appsPage.getArguments().getString("category"));
        tabs.getTabAt(0).select();
        Freezone.idleUntil(() -> true);
        assertSame(appsPage, page());

        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(main).getEvents();
        assertEquals("Apps", events.get(events.size() - 1).params.getString("page_selected"));
    }

    @Test
    public void statusLineFollowsTheSdkResults() {
        open(new Intent());
        TextView status = main.findViewById(R.id.tv_sponsoredtext);
        assertEquals("Sponsored Data Not Available", status.getText().toString());
        assertEquals(main.getColor(R.color.not_available), status.getCurrentTextColor());

        SmiResult available = new SmiResult();
        available.setSdState(SdState.SD_AVAILABLE);
        SmiManager.notifyListeners(RuntimeEnvironment.getApplication(), available);
        assertEquals("Sponsored Data Available", status.getText().toString());
        assertEquals(main.getColor(R.color.available), status.getCurrentTextColor());

        SmiManager.notifyListeners(RuntimeEnvironment.getApplication(),
                new SmiResult(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL));
        assertEquals("Sponsored Data Not Available", status.getText().toString());
    }

    @Test
    public void firstStartExplainsTheVpnOnceAndTheInfoIconShowsTheFaq() {
        open(new Intent());
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.tv_alert_cta).performClick();
        assertFalse(info.isShowing());
        main.finish();
        open(new Intent());
        assertSame(info, ShadowDialog.getLatestDialog());

        main.findViewById(R.id.iv_info).performClick();
        Freezone.idleUntil(() -> ShadowDialog.getLatestDialog() != info);
        TextView topic = ShadowDialog.getLatestDialog().findViewById(com.lordatra.smi.R.id.tv_faq_topic);
        assertEquals("What is free data?", topic.getText().toString());
    }

    /** A page that keeps the back press for itself, as a web page with history does. */
    public static class BackTaker extends LordatraBaseFragment {
        boolean taken;

        @Override
        public boolean onBackPressed() {
            return taken = true;
        }
    }

    @Test
    public void backGoesToAFragmentThatTakesItElseAsksBeforeClosing() {
        open(new Intent());
        BackTaker taker = new BackTaker();
        main.getSupportFragmentManager().beginTransaction().add(taker, "taker").commitNow();
        main.onBackPressed();
        assertTrue(taker.taken);
        main.getSupportFragmentManager().beginTransaction().remove(taker).commitNow();

        main.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinkQueryReachesTheAppsPage() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("sd4all://open?asset=khan")));
        assertEquals("asset=khan", page().getArguments().getString("deepLink"));
        assertEquals("app", page().getArguments().getString("category"));
    }

    @Test
    public void profileShowsTheStudentAndLogsOutToTheLoginScreen() {
        open(new Intent());
        main.findViewById(R.id.tv_profile).performClick();
        Freezone.idleUntil(() -> true);
        assertEquals("ra123", ((TextView) main.findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals("ra123@students.example",
                ((TextView) main.findViewById(R.id.tv_email_profile)).getText().toString());

        main.findViewById(R.id.tv_logout_profile).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivityUser.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }
}
