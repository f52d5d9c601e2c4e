/*
 * Continue button handler of the leave-app dialog. It closes the dialog and, when an intent was
 * given, removes the top popup WebView and starts that intent's activity through closePopup.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

public final class PositiveIntentListener implements View.OnClickListener {
    private LordatraWebFragment host;
    private AlertDialog dialog;
    private Intent intent;

    public PositiveIntentListener(LordatraWebFragment host, AlertDialog dialog, Intent intent) {
        this.host = host;
        this.dialog = dialog;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // With a null intent, the dialog only closes and the popup stack is left unchanged.
        if (intent != null) {
            LordatraWebFragment.closePopup(host, intent, true);
        }
    }
}
