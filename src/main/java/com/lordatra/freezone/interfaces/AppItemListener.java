/*
 * Callbacks for a tapped app item and for the last item loaded.
 */
package com.lordatra.freezone.interfaces;

import com.lordatra.freezone.model.AppModel;

public interface AppItemListener {
    void onItemClick(AppModel app);
    void onLastItemLoaded(int index, boolean isInitialLoad);
}
