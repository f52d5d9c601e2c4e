/*
 * Download handler for the main WebView. If that view has history, it steps back one page first,
 * then passes the download to handleDownload, which names the file, checks permissions and
 * enqueues it.
 */
package com.lordatra.freezone.ui;

import android.webkit.DownloadListener;

public final class MainDownloadListener implements DownloadListener {
    private LordatraWebFragment host;

    public MainDownloadListener(LordatraWebFragment host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (host.webView.canGoBack()) {
            host.webView.goBack();
        }
        LordatraWebFragment.handleDownload(host, url, contentDisposition, mimeType);
    }
}
