/*
 * Dialog button handler that lets a page load continue past a certificate error by calling proceed
 * on the stored SslErrorHandler.
 */
package com.lordatra.freezone.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class ProceedSslListener implements DialogInterface.OnClickListener {
    private SslErrorHandler handler;

    public ProceedSslListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        handler.proceed();
    }
}
