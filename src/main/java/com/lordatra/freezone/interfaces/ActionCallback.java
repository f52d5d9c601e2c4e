/*
 * Callback pair the host invokes to request a refresh or a dismissal.
 */
package com.lordatra.freezone.interfaces;

public interface ActionCallback {
    void onRefresh();

    void onDismiss();
}
