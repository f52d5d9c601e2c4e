package com.lordatra.freezone.ui;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.internal.SmiManager;

public final class WebAlertListener implements DialogButtonListener {

    private WebViewActivity activity;

    public WebAlertListener(WebViewActivity mainActivity) {
        activity = mainActivity;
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
