/*
 * Click handler for the OK button of the single-button alert. It closes the dialog, then removes
 * the top popup WebView; with a null intent and openApp false, nothing is launched.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DismissListener implements View.OnClickListener {
    private LordatraWebFragment host;
    private AlertDialog dialog;

    public DismissListener(LordatraWebFragment host, AlertDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        LordatraWebFragment.closePopup(host, null, false);
    }
}
