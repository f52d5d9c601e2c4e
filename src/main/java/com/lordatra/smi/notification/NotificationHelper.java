package com.lordatra.smi.notification;

import android.content.Context;

import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.status.SdNotifier;

/**
 * Brings the status notification in line with the SDK's current state after a network change.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void updateNotification(Context context) {
        SdNotifier.showNotification(context, SdNotifier.appMode(),
                SmiManager.getInstance().getSdState().getStatusCode());
    }
}
