/*
 * Dialog button handler that answers a pending HTTP authentication request by cancelling it
 * through the handler it was built with.
 */
package com.lordatra.freezone.ui;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

public final class CancelAuthListener implements DialogInterface.OnClickListener {
    private HttpAuthHandler authHandler;

    public CancelAuthListener(HttpAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        authHandler.cancel();
    }
}
