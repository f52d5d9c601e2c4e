package com.lordatra.freezone.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lordatra.smi.SmiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeZoneReceiverTest {

    @Test
    public void broadcastMarksTheSdkInitialized() {
        Context app = RuntimeEnvironment.getApplication();
        SmiManager.getInstance().setInitialized(false);
        app.sendBroadcast(new Intent(app, FreeZoneReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SmiManager.getInstance().isInitialized());
    }
}
