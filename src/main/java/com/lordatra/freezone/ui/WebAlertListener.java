/*
 * Handles clicks on WebViewActivity's alert: every click posts the stored last message as a
 * notification, and type 2, which TwoButtonDialogFragment sends for its negative button, also
 * clears the start request and closes the activity.
 */
package com.lordatra.freezone.ui;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.internal.SmiManager;

public final class WebAlertListener implements DialogButtonListener {

    private WebViewActivity activity;

    public WebAlertListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogButtonClick(int clickType, int alertId, Object parcelableObject) {
        WebViewActivity.showNotification(activity, WebViewActivity.getLastMessage());
        if (clickType == 2) {
            SmiManager.getInstance().setStartRequested(false);
            activity.finish();
        }
    }
}
