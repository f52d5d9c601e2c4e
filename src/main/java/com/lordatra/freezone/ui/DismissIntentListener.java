/*
 * Click handler for the close button of the leave-app dialog. It closes the dialog, then removes
 * the top popup WebView through closePopup, which does not start the stored intent because openApp
 * is false.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

public final class DismissIntentListener implements View.OnClickListener {
    private LordatraWebFragment host;
    private AlertDialog dialog;
    private Intent intent;

    public DismissIntentListener(LordatraWebFragment host, AlertDialog dialog, Intent intent) {
        this.host = host;
        this.dialog = dialog;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        LordatraWebFragment.closePopup(host, intent, false);
    }
}
