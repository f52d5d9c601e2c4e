/*
 * Handles clicks on LiveActivity's alert: every click posts the stored last message as a
 * notification, and type 2, which TwoButtonDialogFragment sends for its negative button, also
 * clears the start request and closes the activity.
 */
package com.lordatra.freezone.ui;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.internal.SmiManager;

public final class LiveAlertListener implements DialogButtonListener {

    private LiveActivity activity;

    public LiveAlertListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogButtonClick(int clickType, int alertId, Object parcelableObject) {
        LiveActivity.showNotification(activity, LiveActivity.getLastMessage());
        if (clickType == 2) {
            SmiManager.getInstance().setStartRequested(false);
            activity.finish();
        }
    }
}
