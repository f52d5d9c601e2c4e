/*
 * Forwards a card click to the adapter's listener, fetching the AppModel at the stored position
 * from the adapter's current list when the click happens, not when the card was bound.
 */
package com.lordatra.freezone.adapters;

import android.view.View;

import com.lordatra.freezone.model.AppModel;

public final class ItemClickListener implements View.OnClickListener {

    private int position;
    private AppCardAdapter adapter;

    public ItemClickListener(AppCardAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        AppModel appData = (AppModel) AppCardAdapter.getItems(adapter).get(position);
        AppCardAdapter.getListener(adapter).onItemClick(appData);
    }
}
