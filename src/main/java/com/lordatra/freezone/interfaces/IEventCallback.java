package com.lordatra.freezone.interfaces;

/**
 * Events a catalog page reports to the app hosting it: the asset a user opened, a web screen
 * opening and closing, and a change of the sponsored data status.
 */
public interface IEventCallback {
    void onAssetSelected(String assetId);

    void onWebViewInit();

    void onWebViewExit();

    void sdStatusChanged(String sdStatus, String network);
}
