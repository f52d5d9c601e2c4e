/*
 * Dialog button handler that stops a page load blocked by a certificate error by cancelling the
 * SslErrorHandler given to it.
 */
package com.lordatra.freezone.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class CancelSslListener implements DialogInterface.OnClickListener {
    private SslErrorHandler handler;

    public CancelSslListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        handler.cancel();
    }
}
