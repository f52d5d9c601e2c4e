/*
 * Handles the result of a card image load started by AppCardAdapter: success does nothing, and
 * failure logs the position and loads a fallback URL from FreezoneManager into the same holder's
 * image view.
 */
package com.lordatra.freezone.adapters;

import android.util.Log;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class CardImageCallback implements Callback {
    private AppCardAdapter.CardViewHolder cardHolder;
    /**
     * Public so RetryImageCallback can include it in its log.
     */
    public final int position;
    private AppModel model;

    public CardImageCallback(AppCardAdapter.CardViewHolder holder, int position, AppModel model) {
        this.cardHolder = holder;
        this.position = position;
        this.model = model;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        Log.i(AppCardAdapter.getTag(), "Image binding Error: " + this.position);

        // retry once with an alternate address for the image
        String url = FreezoneManager.getInstance().getFallbackImageUrl(model.getImageLink());
        // RetryImageCallback only logs, so a second failure ends the attempts.
        Picasso.with(AppCardAdapter.CardViewHolder.getContext(this.cardHolder))
                .load(url)
                .placeholder(R.drawable.ic_placeholder)
                .into(this.cardHolder.cardImage, new RetryImageCallback(this));
    }
}
