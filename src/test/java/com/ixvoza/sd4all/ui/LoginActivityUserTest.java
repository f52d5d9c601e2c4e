package com.ixvoza.sd4all.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.ixvoza.sd4all.AppPartsTest;
import com.ixvoza.sd4all.MainActivity;
import com.ixvoza.sd4all.R;
import com.ixvoza.sd4all.SDAllApplication;
import com.ixvoza.sd4all.utils.PreferenceManager;
import com.lordatra.freezone.Freezone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityUserTest {

    private LoginActivityUser login;

    @Before
    public void openLoginScreen() throws Exception {
        AppPartsTest.campusStats();
        login = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        final Spinner universities = login.findViewById(R.id.sp_university);
        Freezone.idleUntil(() -> universities.getCount() == 2);
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private Intent logIn(int university, String ra, String password) {
        ((Spinner) login.findViewById(R.id.sp_university)).setSelection(university);
        ((EditText) login.findViewById(R.id.et_ra)).setText(ra);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Freezone.idleUntil(() -> true);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void appStartsOnTheLoginScreenWithTheUniversitiesOfTheCampusServer() {
        assertSame(SDAllApplication.class, RuntimeEnvironment.getApplication().getClass());
        Spinner universities = login.findViewById(R.id.sp_university);
        assertEquals("Universidade do Norte", universities.getItemAtPosition(0));
        assertEquals("Universidade do Sul", universities.getItemAtPosition(1));
        assertEquals(2, universities.getSelectedItemPosition());
    }

    @Test
    public void goodEntrySignsInWithTheStudentsDomainAndOpensTheMainScreen() {
        Intent next = logIn(0, "ra123", "abc123");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("ra123@students.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        PreferenceManager preferences = PreferenceManager.getInstance();
        assertEquals("ra123", preferences.getString(PreferenceManager.KEY_USER_RA, null));
        assertEquals("Universidade do Norte", preferences.getString(PreferenceManager.KEY_USER_SELECTED_ORG, null));
        assertEquals("univ-norte", preferences.getString(PreferenceManager.KEY_PARENT_APP_ID, null));
        assertTrue(preferences.getBoolean(PreferenceManager.KEY_USER_LOGGEDIN, false));

        LoginActivityUser again = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void badEntriesAreRefusedWithAMessage() {
        assertNull(logIn(2, "ra123", "abc123"));
        assertEquals(login.getString(R.string.login_choose_university), ShadowToast.getTextOfLatestToast());

        EditText ra = login.findViewById(R.id.et_ra);
        assertNull(logIn(1, "", "abc123"));
        assertNotNull(ra.getError());
        assertNull(logIn(1, "ra-123", "abc123"));
        assertEquals(login.getString(R.string.login_invalid_ra), ra.getError().toString());

        EditText password = login.findViewById(R.id.et_password);
        assertNull(logIn(1, "ra123", "123456"));
        assertEquals(login.getString(R.string.login_invalid_password), password.getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void anErrorAnswerForTheUniversitiesIsToldLikeNoAnswer() {
        File list = new File("stubs/data/campus-stats/dev/v0/university/get/all");
        File away = new File(list.getPath() + ".away");
        assertTrue(list.renameTo(away));
        try {
            ShadowToast.reset();
            LoginActivityUser again = Robolectric.buildActivity(LoginActivityUser.class).setup().get();
            Freezone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(again.getString(R.string.login_no_universities), ShadowToast.getTextOfLatestToast());
        } finally {
            away.renameTo(list);
        }
    }
}
