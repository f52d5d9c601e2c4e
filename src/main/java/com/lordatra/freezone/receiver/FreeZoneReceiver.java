/*
 * Marks SmiManager as initialized whenever a broadcast arrives; the intent's action and extras are
 * ignored.
 */
package com.lordatra.freezone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.SmiManager;

public class FreeZoneReceiver extends BroadcastReceiver {

    public FreeZoneReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        SmiManager.getInstance().setInitialized(true);
    }
}
