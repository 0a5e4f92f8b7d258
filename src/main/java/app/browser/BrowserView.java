/*
 * Builds and owns one restricted WebView, wires its chrome, page, download and service-worker
 * clients back to itself, and holds the state those clients share. That state is the current page
 * host, the hosts exempted from filtering, the per-page count of refused requests and a pending
 * history clear. Subresource requests from both the page and service workers pass through
 * interceptRequest. It refuses non-HTTPS URLs and hosts whose domain or any parent domain is on
 * the policy block list. Changes reach the Dart side through sendState and sendMessage on the
 * activity's channel.
 */
package app.browser;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fr.xdp.clair_browser.MainActivity;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Le mini-navigateur : une WebView maîtrisée (HTTPS obligatoire,
 * popups/téléchargements bloqués, permissions refusées par défaut),
 * plus un filtre de sous-ressources sur liste de domaines bloqués.
 */
public final class BrowserView implements io.flutter.plugin.platform.PlatformView {
    public final MainActivity activity;
    public final WebView webView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts refused requests on the current page. It is reset in onPageStarted and incremented
     * from the threads that intercept requests.
     */
    public final AtomicInteger blockedCount = new AtomicInteger();
    /**
     * Normalized host of the page being loaded. It is written on page start and read during
     * request interception, which runs off the main thread.
     */
    public volatile String currentHost = "";
    /**
     * Hosts exempted from the domain block list and from the ad-hiding style; the set is
     * concurrent because interception reads it off the main thread.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> protectedHosts =
            ConcurrentHashMap.newKeySet();
    /**
     * Set by loadUrl("about:blank") and consumed by onPageFinished, which then clears history
     * once.
     */
    public boolean pendingHistoryClear;
    /**
     * When true, sendState and MessagePost runs that are still queued send nothing.
     */
    public boolean closed;

    public BrowserView(MainActivity activity, Context ctx) {
        this.activity = activity;
        this.webView = new WebView(ctx);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        // Needed so that window-opening requests reach BrowserChromeClient.onCreateWindow, which
        // refuses them.
        s.setSupportMultipleWindows(true);
        s.setMediaPlaybackRequiresUserGesture(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setGeolocationEnabled(false);
        s.setSafeBrowsingEnabled(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        WebView.setWebContentsDebuggingEnabled(false);

        webView.setDownloadListener(new DownloadBlocker(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserViewClient(this));

        // Même filtre pour les requêtes des service workers
        ServiceWorkerController.getInstance()
                .setServiceWorkerClient(new ServiceWorkerInterceptor(this));
        ServiceWorkerWebSettings sws =
                ServiceWorkerController.getInstance().getServiceWorkerWebSettings();
        sws.setAllowFileAccess(false);
        sws.setAllowContentAccess(false);

        // Starts on a blank page; this direct call does not set pendingHistoryClear.
        webView.loadUrl("about:blank");
    }

    // ---- Filtrage des sous-ressources ----
    public static WebResourceResponse interceptRequest(
            BrowserView b, WebResourceRequest request) {
        Uri url = request.getUrl();
        boolean https = "https".equals(url.getScheme());
        boolean blocked = false;
        // For an exempted page host the domain walk is skipped, but non-HTTPS requests are still
        // refused below.
        if (!b.protectedHosts.contains(b.currentHost)) {
            BrowserPolicy p = b.activity.policy;
            String host = BrowserPolicy.normalizeHost(url.getHost());
            // Parcours des suffixes : a.b.example -> b.example -> example
            while (!host.isEmpty()) {
                if (p.blockedDomains.contains(host)) {
                    blocked = true;
                    break;
                }
                int dot = host.indexOf('.');
                // The last label has no dot and ends the walk; the loop's empty check keeps an
                // empty normalized host from being looked up.
                if (dot < 0) break;
                host = host.substring(dot + 1);
            }
        }
        if (!https || blocked) {
            int count = b.blockedCount.incrementAndGet();
            // State is posted to the main thread only on the 1st, 10th, 20th… refusal, so a page
            // with 25 refused requests posts three times, at 1, 10 and 20.
            if (count == 1 || count % 10 == 0) {
                b.mainHandler.post(new StatePost(1, b));
            }
            // A refused request gets an empty 403 response instead of reaching the network.
            return new WebResourceResponse(
                    "text/plain", "UTF-8", 403, "Filtered",
                    Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
        }
        // Returning null lets the WebView load the resource normally.
        return null;
    }

    // ---- État envoyé sur le canal ----
    public void sendState(int progress) {
        if (closed) return;
        String url = webView.getUrl();
        // A capacity of 6 / 0.75 + 1 = 9 holds the six entries below under the default 0.75 load
        // factor without rehashing.
        Map<String, Object> state = new LinkedHashMap<>((int) (6 / 0.75F + 1.0F));
        state.put("url", url != null ? url : "about:blank");
        state.put("canBack", webView.canGoBack());
        state.put("canForward", webView.canGoForward());
        // "protected" is true when the current host is not exempted, that is, when filtering is
        // active.
        state.put("protected", !protectedHosts.contains(currentHost));
        state.put("blocked", blockedCount.get());
        state.put("progress", progress);
        activity.channel.send("state", state, null);
    }

    // ---- Navigation ----
    public void loadUrl(String url) {
        // Pour about:blank, l'historique est effacé une fois la page chargée.
        if (url.equals("about:blank")) {
            // The flag is set before loading, so onPageFinished for the blank page sees it.
            pendingHistoryClear = true;
            webView.loadUrl(url);
        } else if (BrowserPolicy.isAllowedUrl(url)) {
            webView.loadUrl(url);
        } else {
            sendMessage("Seules les adresses HTTPS sont acceptées.");
        }
    }

    public void sendMessage(String text) {
        // Posted to the main looper. MessagePost checks closed when it runs, so a text queued
        // before closing is dropped.
        this.mainHandler.post(new MessagePost(this, this.activity, text));
    }
}
