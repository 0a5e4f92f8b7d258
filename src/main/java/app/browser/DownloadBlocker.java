/*
 * Receives each download the WebView would start and only posts a message to the user; the
 * listener itself starts no transfer.
 */
package app.browser;

import android.webkit.DownloadListener;

/**
 * Refuse les téléchargements et en informe l'utilisateur.
 */
public final class DownloadBlocker implements DownloadListener {
    public final BrowserView browser;

    public DownloadBlocker(BrowserView browserView) {
        this.browser = browserView;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Every argument is ignored, so all downloads get the same message.
        this.browser.sendMessage("Téléchargements désactivés dans cette version.");
    }
}
