/*
 * Runnable that makes a WebViewActivity's sd view visible; it is posted through runOnUiThread so
 * the view change runs on the UI thread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class WebShowSdViewTask implements Runnable {
    private WebViewActivity activity;

    public WebShowSdViewTask(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WebViewActivity.getSdView(activity).setVisibility(View.VISIBLE);
    }
}
