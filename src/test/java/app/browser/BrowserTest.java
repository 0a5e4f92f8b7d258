/*
 * Robolectric tests that run MainActivity and drive its browser from both sides. Calls come in as
 * the Dart UI would make them, through the channel handler, and callbacks are played straight into
 * the WebView's clients as the renderer would fire them. Every outgoing call is read back from
 * ShadowLog under the tag clair, where the ChannelSender stub writes method and arguments, so a
 * state update reads as "state {...}" and a notice as "message ...". Work the code posts to the
 * main looper only shows up once the looper is idled, which call and sent both do.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import app.spans.MethodCall;

import calls.MethodResult;

import fr.xdp.clair_browser.MainActivity;

import host.ShadowServiceWorkerController;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BrowserView view;
    ShadowWebView web;
    WebViewClient client;

    @Before
    public void start() {
        // setup runs the activity through create, start and resume; onCreate must leave
        // activity.browser set, since setContentView reads its WebView.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.browser;
        web = shadowOf(view.webView);
        client = web.getWebViewClient();
        // Each later load plays the renderer's callbacks, up to onPageFinished.
        web.performSuccessfulPageLoadClientCallbacks();
    }

    /** What the handler answers, after the main looper has run what the call posted. */
    Object call(String method, Object arguments) throws IOException {
        // Starts as none, so a handler that never answers is told apart from one that answers
        // null.
        Object[] answer = {"none"};
        activity.channel.handler.onMethodCall(new MethodCall(method, arguments), new MethodResult() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** What went out on the channel, oldest first, once the main looper has run. */
    static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowLog keeps every entry of the test, so this lists all outgoing calls since start,
        // not just the latest.
        return ShadowLog.getLogsForTag("clair").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    static String last() {
        List<String> s = sent();
        return s.isEmpty() ? "" : s.get(s.size() - 1);
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    void visit(String url) {
        // Pushing the entry first makes the WebView report url as its address when onPageStarted
        // runs.
        web.pushEntryToHistory(url);
        client.onPageStarted(view.webView, url, null);
    }

    @Test
    public void startsAndLoadsFromTheChannel() throws IOException {
        assertEquals("fr.xdp.clair_browser", activity.getPackageName());
        // load answers success with null; the page-load callbacks set up in start then finish the
        // page, hence progress=100 in the state.
        assertEquals(null, call("load", "https://example.org/"));
        assertEquals("https://example.org/", web.getLastLoadedUrl());
        assertEquals("state {url=https://example.org/, canBack=false, canForward=false, protected=true,"
                + " blocked=0, progress=100}", last());
    }

    @Test
    public void loadTakesOnlyHttpsAddresses() throws IOException {
        // A plain http address, a bare word, an empty string and a non-string are each refused
        // with the same notice.
        for (Object address : new Object[] {"http://example.org/", "example", "", 42}) {
            call("load", address);
        }
        // No load happened, so the last loaded address is still about:blank from start-up.
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertEquals(4, sent().stream().filter("message Seules les adresses HTTPS sont acceptées."::equals).count());
        assertTrue(BrowserPolicy.isAllowedUrl("https://example.org/a"));
        assertFalse(BrowserPolicy.isAllowedUrl("https:///a"));
        assertFalse(BrowserPolicy.isAllowedUrl("http://example.org/"));
    }

    @Test
    public void navigates() throws IOException {
        call("back", null);
        call("forward", null);
        // With no history, the handler calls neither goBack nor goForward.
        assertEquals(0, web.getGoBackInvocations() + web.getGoForwardInvocations());
        web.pushEntryToHistory("https://a.example/");
        web.pushEntryToHistory("https://b.example/");
        call("back", null);
        assertEquals("https://a.example/", view.webView.getUrl());
        call("forward", null);
        assertEquals("https://b.example/", view.webView.getUrl());
        call("reload", null);
        assertEquals(1, web.getReloadInvocations());
        call("stop", null);
        assertTrue(last(), last().endsWith("progress=100}"));
        call("home", null);
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(web.wasClearHistoryCalled());
        // home loads about:blank, clears history, and leaves pendingHistoryClear false once the
        // looper has run.
        assertFalse(view.pendingHistoryClear);
    }

    @Test
    public void clearWipesBrowsingData() throws IOException {
        call("load", "https://a.example/");
        CookieManager.getInstance().setCookie("https://a.example/", "id=1");
        // The host set is filled here so the test can see clear empty it.
        view.protectedHosts.add("a.example");
        call("clear", null);
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertTrue(view.protectedHosts.isEmpty());
        assertTrue(web.wasClearCacheCalled() && web.didClearCacheIncludeDiskFiles() && web.wasClearFormDataCalled());
        assertNull(CookieManager.getInstance().getCookie("https://a.example/"));
        assertTrue(web.wasClearHistoryCalled());
        assertTrue(sent().contains("message Données de navigation effacées."));
    }

    @Test
    public void keepsBookmarks() throws IOException {
        // The list starts empty, and saving while only about:blank is loaded adds nothing and
        // sends no notice.
        assertEquals(Arrays.asList(), call("bookmarks", null));
        call("saveBookmark", null);
        assertEquals(Arrays.asList(), call("bookmarks", null));
        assertFalse(sent().contains("message Favori ajouté."));
        call("load", "https://b.example/");
        call("saveBookmark", null);
        assertEquals(Arrays.asList("https://b.example/"), call("bookmarks", null));
        call("load", "https://a.example/");
        call("saveBookmark", null);
        // Bookmarks come back newest first: a.example, saved last, leads.
        assertEquals(Arrays.asList("https://a.example/", "https://b.example/"), call("bookmarks", null));
        assertEquals(2, sent().stream().filter("message Favori ajouté."::equals).count());
        call("removeBookmark", "https://b.example/");
        assertEquals(Arrays.asList("https://a.example/"), call("bookmarks", null));
    }

    @Test
    public void togglesProtectionOfTheCurrentHost() throws IOException {
        // Before any page is loaded, toggling does not reload.
        call("toggleProtection", null);
        assertEquals(0, web.getReloadInvocations());
        call("load", "https://News.example/");
        call("toggleProtection", null);
        // Toggling on a loaded page reloads it once.
        assertEquals(1, web.getReloadInvocations());
        call("stop", null);
        assertTrue(last(), last().contains("protected=false"));
        call("toggleProtection", null);
        call("stop", null);
        assertTrue(last(), last().contains("protected=true"));
    }

    @Test
    public void answersUnknownAndEarlyCalls() throws IOException {
        assertEquals("notImplemented", call("fly", null));
        // get() without setup never runs onCreate, so the activity has no browser, and the handler
        // answers error not_ready.
        activity = Robolectric.buildActivity(MainActivity.class).get();
        // call goes through activity.channel, so replacing the channel points call at this bare
        // activity.
        activity.channel = new messaging.ChannelSender("clair", new BrowserChannelHandler(activity));
        assertEquals("error not_ready", call("load", "https://a.example/"));
    }

    @Test
    public void filtersRequests() {
        visit("https://page.example/");
        // An HTTPS subresource from an unlisted host passes: null lets the WebView load it itself.
        assertNull(client.shouldInterceptRequest(view.webView, request("https://cdn.example/a.js", false)));
        WebResourceResponse refused =
                client.shouldInterceptRequest(view.webView, request("http://cdn.example/a.js", false));
        // An http subresource is refused with a 403 response and counted, and the new count goes
        // out in a state update.
        assertEquals(403, refused.getStatusCode());
        assertEquals("blocked=1, progress=0}", last().substring(last().indexOf("blocked=")));
        // Matching ignores case and covers subdomains: a.Ads.DoubleClick.NET falls under
        // doubleclick.net.
        assertNotNull(client.shouldInterceptRequest(view.webView, request("https://a.Ads.DoubleClick.NET/x", false)));
        // doubleclick.network shares the prefix but is another domain, so it passes.
        assertNull(client.shouldInterceptRequest(view.webView, request("https://doubleclick.network/x", false)));
        // Service-worker requests go through the same blocking, and their refusals are counted
        // too.
        assertNotNull(ShadowServiceWorkerController.INSTANCE.client
                .shouldInterceptRequest(request("https://googlesyndication.com/sw.js", false)));
        assertFalse(ShadowServiceWorkerController.INSTANCE.settings.getAllowFileAccess());
        for (int i = 0; i < 7; i++) {
            client.shouldInterceptRequest(view.webView, request("http://cdn.example/", false));
        }
        // 1 http + 1 subdomain + 1 service worker + 7 more http gives 10.
        assertTrue(last(), last().contains("blocked=10"));
        view.protectedHosts.add("page.example");
        // Once page.example is in protectedHosts, the blocked domain passes while an http request
        // is still refused.
        assertNull(client.shouldInterceptRequest(view.webView, request("https://doubleclick.net/x", false)));
        assertNotNull(client.shouldInterceptRequest(view.webView, request("http://page.example/", false)));
        assertEquals("", BrowserPolicy.normalizeHost(null));
    }

    @Test
    public void followsPageCallbacks() {
        visit("https://Page.example/a");
        // The host is kept in lower case.
        assertEquals("page.example", view.currentHost);
        // A new page starts with blocked=0 and progress=0.
        assertTrue(last(), last().endsWith("blocked=0, progress=0}"));
        view.protectedHosts.add("page.example");
        client.onPageFinished(view.webView, "https://page.example/a");
        view.loadUrl("about:blank");
        assertTrue(last(), last().endsWith("progress=100}"));
        assertTrue(web.wasClearHistoryCalled());
        // On a host in protectedHosts, finishing a page evaluates no script.
        assertNull(web.getLastEvaluatedJavascript());
        visit("https://other.example/");
        client.onPageFinished(view.webView, "https://other.example/");
        // On any other host, finishing a page evaluates a script that names doubleclick.net.
        assertTrue(web.getLastEvaluatedJavascript().contains("doubleclick.net"));
        // An error on a subresource sends nothing; only the main-frame error below sends a notice.
        client.onReceivedError(view.webView, request("https://other.example/img", false), null);
        client.onReceivedError(view.webView, request("https://other.example/", true), null);
        SslErrorHandler ssl = org.robolectric.shadow.api.Shadow.newInstanceOf(SslErrorHandler.class);
        client.onReceivedSslError(view.webView, ssl, null);
        // An SSL error cancels the load rather than proceeding.
        assertTrue(shadowOf(ssl).wasCancelCalled());
        // false lets the HTTPS navigation go ahead; the http and intent addresses are held back
        // with true.
        assertFalse(client.shouldOverrideUrlLoading(view.webView, request("https://b.example/", true)));
        assertTrue(client.shouldOverrideUrlLoading(view.webView, request("http://b.example/", false)));
        assertTrue(client.shouldOverrideUrlLoading(view.webView, request("intent://b", true)));
        // The list holds exactly these three notices, so of the two refusals above only one adds
        // the HTTPS notice.
        assertEquals(Arrays.asList("message Impossible de charger cette page.",
                "message Connexion refusée : certificat du site invalide.",
                "message Seules les pages HTTPS sont ouvertes."),
                sent().stream().filter(m -> m.startsWith("message")).collect(Collectors.toList()));
    }

    @Test
    public void refusesPopupsPermissionsAndDownloads() {
        android.webkit.WebChromeClient chrome = web.getWebChromeClient();
        chrome.onProgressChanged(view.webView, 42);
        assertTrue(last(), last().endsWith("progress=42}"));
        assertFalse(chrome.onCreateWindow(view.webView, false, true, null));
        // Both start true so the test sees each denial flip one of them.
        boolean[] allowed = {true, true};
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) {}
            public void deny() { allowed[1] = false; }
        });
        assertFalse(allowed[0] || allowed[1]);
        // A download sends the notice that downloads are disabled.
        web.getDownloadListener().onDownloadStart("https://a.example/f.zip", "", "", "application/zip", 1);
        assertEquals(Arrays.asList("message Fenêtre surgissante bloquée.",
                "message Téléchargements désactivés dans cette version."),
                sent().stream().filter(m -> m.startsWith("message")).collect(Collectors.toList()));
    }

    @Test
    public void sendsNothingOnceDestroyed() {
        // The message is posted to the main looper and is not yet sent when destroy runs.
        view.sendMessage("queued");
        controller.pause().stop().destroy();
        view.sendState(100);
        view.sendMessage("late");
        assertTrue(web.wasDestroyCalled());
        // After destroy marks the browser closed, neither the queued message nor any later call
        // reaches the channel.
        assertEquals(Arrays.asList(), sent());
    }
}
