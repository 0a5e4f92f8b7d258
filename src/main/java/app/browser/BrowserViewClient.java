/*
 * Follows the WebView's page lifecycle and keeps BrowserView's shared state in step. Page start
 * records the host and resets the block count, history updates and page finish push state, and
 * errors become user messages. Every subresource request goes through
 * BrowserView.interceptRequest, and navigations that BrowserPolicy.isAllowedUrl rejects are
 * cancelled.
 */
package app.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class BrowserViewClient extends WebViewClient {
    public final BrowserView browser;

    public BrowserViewClient(BrowserView browserView) {
        this.browser = browserView;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Sends the page's current progress so that canBack and canForward follow each history
        // change.
        this.browser.sendState(view.getProgress());
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.browser.pendingHistoryClear) {
            // History is cleared after the blank page finishes, once for each about:blank load
            // made through loadUrl.
            view.clearHistory();
            this.browser.pendingHistoryClear = false;
        }
        // On pages that are not exempted, an injected style hides common ad elements. The script
        // returns early when its style element already exists, so repeated page finishes add it
        // only once.
        if (!this.browser.protectedHosts.contains(this.browser.currentHost) && !url.equals("about:blank")) {
            view.evaluateJavascript("(() => { if (document.getElementById('__clair_filter')) return;\n  const style = document.createElement('style'); style.id = '__clair_filter';\n  style.textContent = 'ins.adsbygoogle,[data-ad-slot],[data-ad-client],iframe[src*=\"doubleclick.net\"],iframe[src*=\"googlesyndication.com\"]{display:none!important}';\n  (document.head || document.documentElement).appendChild(style);\n})();", null);
        }
        this.browser.sendState(100);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // Recorded at page start, so requests made while the page loads are judged against the new
        // host.
        this.browser.currentHost = BrowserPolicy.normalizeHost(Uri.parse(url).getHost());
        this.browser.blockedCount.set(0);
        this.browser.sendState(0);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures are ignored; only a failed main page produces a message and ends
        // progress at 100.
        if (request.isForMainFrame()) {
            this.browser.sendMessage("Impossible de charger cette page.");
            this.browser.sendState(100);
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load.
        handler.cancel();
        this.browser.sendMessage("Connexion refusée : certificat du site invalide.");
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return BrowserView.interceptRequest(this.browser, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // URLs that BrowserPolicy.isAllowedUrl accepts load in the WebView. All others are
        // cancelled, and only main-frame attempts notify the user.
        if (BrowserPolicy.isAllowedUrl(request.getUrl().toString())) {
            return false;
        }
        if (request.isForMainFrame()) {
            this.browser.sendMessage("Seules les pages HTTPS sont ouvertes.");
        }
        return true;
    }
}
