/*
 * Runnable that hides a WebViewActivity's sd view; it is posted through runOnUiThread so the view
 * change runs on the UI thread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class WebHideSdViewTask implements Runnable {

    private WebViewActivity activity;

    public WebHideSdViewTask(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WebViewActivity.getSdView(activity).setVisibility(View.GONE);
    }
}
