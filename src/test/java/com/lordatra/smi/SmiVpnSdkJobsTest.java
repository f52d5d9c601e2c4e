package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnServiceWrapper;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmiVpnSdkJobsTest {

    @Test
    public void healthCheckFollowsTheVpnAndPermissionTheConsent() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, SmiVpnSdk.vpnHealthCheck());
        Robolectric.buildService(OpenVPNService.class, SmiVPNHandler.getStartIntent(app)).create().startCommand(0, 1);
        assertEquals(1, SmiVpnSdk.vpnHealthCheck());
        Robolectric.buildService(OpenVPNService.class, SmiVPNHandler.getStopIntent(app)).create().startCommand(0, 2);
        assertEquals(0, SmiVpnSdk.vpnHealthCheck());

        assertFalse(SmiVpnSdk.isVpnPermissionAccepted());
        ShadowVpnService.setPrepareResult(null);
        assertTrue(SmiVpnSdk.isVpnPermissionAccepted());
    }

    private static void buildProfile() {
        VpnProfile profile = new VpnProfile();
        profile.mName = "sponsored";
        VpnServiceWrapper.getInstance().start(profile);
    }

    private static void assertVpnStartedWithTheProfile(VpnPermissionActivity activity) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OpenVPNService.class.getName(), started.getComponent().getClassName());
        assertEquals("sponsored", started.getStringExtra(OpenVPNService.EXTRA_PROFILE_NAME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedPermissionStartsTheVpnWithTheBuiltProfile() {
        buildProfile();
        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).setup().get();
        activity.onActivityResult(70, Activity.RESULT_OK, null);
        assertVpnStartedWithTheProfile(activity);
    }

    @Test
    public void permissionGrantedEarlierStartsTheVpnAtOnce() {
        buildProfile();
        ShadowVpnService.setPrepareResult(null);
        assertVpnStartedWithTheProfile(Robolectric.buildActivity(VpnPermissionActivity.class).setup().get());
    }

    @Test
    public void excludedAppsStayWhenTheStoredListIsGivenAgain() throws Exception {
        SmiManager.getInstance().updateContext(RuntimeEnvironment.getApplication());
        List<String> apps = Arrays.asList("com.example.mail", "com.example.maps");
        Constructor<SmiManager> start = SmiManager.class.getDeclaredConstructor();
        start.setAccessible(true);
        start.newInstance().setExcludedApps(apps);

        SmiManager restarted = start.newInstance();
        restarted.setExcludedApps(apps);
        assertEquals(apps, restarted.getExcludedApps());
    }

    @Test
    public void stopProxyHandsTheSessionToTheSdkService() {
        Application app = RuntimeEnvironment.getApplication();
        SmiVpnSdk.stopProxy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmiIntentService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
