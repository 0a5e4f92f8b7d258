/*
 * Passes each service-worker request through BrowserView.interceptRequest. Worker fetches thus
 * face the same HTTPS and domain rules as page requests, judged against the host of the page
 * currently shown.
 */
package app.browser;

import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/** Intercepte les requêtes des service workers avec le même filtre */
public final class ServiceWorkerInterceptor extends ServiceWorkerClient {
    public final BrowserView browser;

    public ServiceWorkerInterceptor(BrowserView browserView) {
        this.browser = browserView;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return BrowserView.interceptRequest(this.browser, request);
    }
}
