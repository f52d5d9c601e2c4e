/*
 * Runnable that makes a LiveActivity's sd view visible; it is posted through runOnUiThread so the
 * view change runs on the UI thread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class ShowSdViewTask implements Runnable {

    private LiveActivity activity;

    public ShowSdViewTask(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        LiveActivity.getSdView(activity).setVisibility(View.VISIBLE);
    }
}
