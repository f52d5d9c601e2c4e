/*
 * Deferred WebView load, posted to a Handler so that the given URL is loaded later on that
 * handler's thread.
 */
package com.lordatra.freezone.ui;

import android.webkit.WebView;

public final class LoadUrlRunnable implements Runnable {
    private WebView webView;
    private String url;

    public LoadUrlRunnable(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
