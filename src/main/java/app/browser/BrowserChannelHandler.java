/*
 * Dispatches browser commands, received as method calls by name, onto the activity's BrowserView
 * and its WebView. It reads and writes the bookmark set in the "clair" shared preferences. Each
 * call is answered once through the result: a list for "bookmarks", notImplemented for unknown
 * names, and a null success otherwise. The same object also tests views against a class array and
 * reports key-event handling to a receiver. Each of these three entry points reads payload as a
 * different type, so the constructor's payload decides which entry point can be used.
 */
package app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import app.spans.MethodCall;

import messaging.KeyEventReceiver;

import fr.xdp.clair_browser.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import calls.MethodResult;

import plugin.KeyHandler;
import plugin.MethodHandler;

import views.ViewFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reçoit les appels de méthode du côté Dart (par exemple « load », « back », « bookmarks »)
 * et renvoie les réponses à travers le {@linkplain MethodResult result} ; filtre aussi les
 * vues par classe et relaie les réponses aux événements clavier.
 */
public final class BrowserChannelHandler implements MethodHandler, KeyHandler, ViewFilter {
    /**
     * Untyped: cast to MainActivity in onMethodCall, to Class[] in isFilteredView, and to another
     * BrowserChannelHandler (whose own payload is a KeyEventReceiver) in onKeyMessage.
     */
    public final Object payload;

    public BrowserChannelHandler(Object payload) {
        this.payload = payload;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) throws IOException {
        final MainActivity a = (MainActivity) payload;
        BrowserView v =  a.browser;
        // Until the activity holds a BrowserView, every call, even one with an unknown method
        // name, is answered with a not_ready error and nothing else runs.
        if (v == null) {
            result.error("not_ready", "Navigateur en préparation.", null);
            return;
        }
        // Bookmarks are kept as a string set under the key "bookmarks" in the private "clair"
        // preferences.
        SharedPreferences p = a.getSharedPreferences("clair", Context.MODE_PRIVATE);
        switch (call.method) {
            case "load":    {
                Object arguments =  call.arguments;
                String url = arguments instanceof String ? (String) arguments : null;
                // A missing or non-string argument becomes the empty string, which loadUrl then
                // checks with BrowserPolicy.isAllowedUrl like any other address.
                v.loadUrl((url != null ? url : ""));
                break;
            }
            case "back":
                if (v.webView.canGoBack()) {
                    v.webView.goBack();
                }
                break;
            case "forward":
                if (v.webView.canGoForward()) {
                    v.webView.goForward();
                }
                break;
            case "reload":
                v.webView.reload();
                break;
            case "stop":
                v.webView.stopLoading();
                // Progress 100 is pushed at once, together with the current URL and history flags.
                v.sendState(100);
                break;
            case "home":
                v.loadUrl("about:blank");
                break;
            case "clear":
                v.webView.stopLoading();
                // Loading about:blank through BrowserView.loadUrl sets pendingHistoryClear, so
                // history is also dropped once the blank page finishes.
                v.loadUrl("about:blank");
                // Emptying protectedHosts turns the domain filter and the ad-hiding style back on
                // for every host.
                v.protectedHosts.clear();
                v.webView.clearCache(true);
                v.webView.clearFormData();
                WebStorage.getInstance().deleteAllData();
                // Cookie removal is asynchronous, so the user message and state push wait for
                // CookieFlushCallback, which runs after removal completes.
                CookieManager.getInstance().removeAllCookies(new CookieFlushCallback(v));
                break;
            case "bookmarks": {
                Collection<String> bookmarks = p.getStringSet("bookmarks", Collections.emptySet());
                Object sortedBookmarks;
                // With zero or one bookmark the result is an immutable empty or single-element
                // list, and no copy or sort is made.
                if (bookmarks.size() <= 1) {
                    sortedBookmarks = Collections.emptyList();
                    int size = bookmarks.size();
                    if (size != 0) {
                        if (size != 1) {
                            sortedBookmarks = new ArrayList<>(bookmarks);
                        } else {
                            sortedBookmarks = Collections.singletonList(bookmarks instanceof List
                                    ? ((List<String>) bookmarks).get(0) : bookmarks.iterator().next());
                        }
                    }
                } else {
                    // With two or more bookmarks the array is sorted in natural String order, e.g.
                    // {"b", "a"} gives ["a", "b"].
                    Comparable[] array = bookmarks.toArray(new Comparable[0]);
                    if (array.length > 1) {
                        Arrays.sort(array);
                    }
                    sortedBookmarks = Arrays.asList(array);
                }
                // Returns here because the result has already been answered with the list, so the
                // shared success(null) below must not run as well.
                result.success(sortedBookmarks);
                return;
            }
            case "saveBookmark": {
                String currentUrl = v.webView.getUrl();
                if (currentUrl == null) {
                    currentUrl = "";
                }
                // Only URLs the policy accepts are stored; a null page URL becomes "" and goes
                // through the same check.
                if (BrowserPolicy.isAllowedUrl(currentUrl)) {
                    Set<String> set = p.getStringSet("bookmarks", Collections.emptySet());
                    // The set returned by getStringSet must not be modified in place, so a copy is
                    // edited and written back; adding a URL that is already present leaves the set
                    // unchanged.
                    Set<String> newSet = new LinkedHashSet(set);
                    newSet.add(currentUrl);
                    p.edit().putStringSet("bookmarks", newSet).apply();
                    v.sendMessage("Favori ajouté.");
                }
                break;
            }
            case "removeBookmark": {
                Set<String> set = p.getStringSet("bookmarks", Collections.emptySet());
                Set<String> newSet = new LinkedHashSet(set);
                Object arguments = call.arguments;
                String urlToRemove = arguments instanceof String ? (String) arguments : null;
                // A null or unknown URL removes nothing, but the copy is still written back.
                newSet.remove(urlToRemove);
                p.edit().putStringSet("bookmarks", newSet).apply();
                break;
            }
            case "toggleProtection": {
                String hostname = v.currentHost;
                // Nothing happens while currentHost is empty.
                if (hostname.length() > 0) {
                    // add returns false when the host is already present, and the host is then
                    // removed instead, so each call flips the current host in or out.
                    if (!v.protectedHosts.add(hostname)) {
                        v.protectedHosts.remove(hostname);
                    }
                    // Reloading makes the new setting apply to the page's requests and to the
                    // style injection.
                    v.webView.reload();
                }
                break;
            }
            default:
                result.notImplemented();
                return;
        }
        // Every case that breaks out of the switch is answered with a null success.
        result.success(null);
    }

    @Override
    public boolean isFilteredView(View view) {
        // Returns true when the view is an instance of any class in the array; an empty array
        // matches nothing.
        Class[] classes = (Class[]) payload;
        for (Class c : classes) {
            if (c.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onKeyMessage(Object message) {
        BrowserChannelHandler handler = (BrowserChannelHandler) payload;
        boolean handled = false;
        // A null message, or one whose "handled" field is missing or not a boolean, counts as not
        // handled, and the receiver is told either way.
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventReceiver) handler.payload).onKeyEventHandled(handled);
    }
}
