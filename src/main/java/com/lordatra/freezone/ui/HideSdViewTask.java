/*
 * Runnable that hides a LiveActivity's sd view; it is posted through runOnUiThread so the view
 * change runs on the UI thread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class HideSdViewTask implements Runnable {

    private LiveActivity activity;

    public HideSdViewTask(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LiveActivity.getSdView(activity).setVisibility(View.GONE);
    }
}
