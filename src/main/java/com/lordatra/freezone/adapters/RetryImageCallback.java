/*
 * The last callback for the fallback image load started by CardImageCallback: it logs a failure
 * with the card position and starts no further attempt.
 */
package com.lordatra.freezone.adapters;

import android.util.Log;

import com.squareup.picasso.Callback;

public final class RetryImageCallback implements Callback {

    private CardImageCallback callback;

    public RetryImageCallback(CardImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        Log.i(AppCardAdapter.getTag(), "ReAttempt - Image binding Error: " + this.callback.position);
    }
}
