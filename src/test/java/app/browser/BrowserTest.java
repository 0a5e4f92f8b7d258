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

import androidx.lifecycle.n_2;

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
        web.pushEntryToHistory(url);
        client.onPageStarted(view.webView, url, null);
    }

    @Test
    public void startsAndLoadsFromTheChannel() throws IOException {
        assertEquals("fr.xdp.clair_browser", activity.getPackageName());
        assertEquals(null, call("load", "https://example.org/"));
        assertEquals("https://example.org/", web.getLastLoadedUrl());
        assertEquals("state {url=https://example.org/, canBack=false, canForward=false, protected=true,"
                + " blocked=0, progress=100}", last());
    }
}
