/*
 * Applies refusal rules to WebView chrome events: new-window requests, geolocation prompts and
 * other permission requests are denied, popups produce a user message, and load progress is
 * forwarded as channel state.
 */
package app.browser;

import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Bloque nouvelles fenêtres, géolocalisation et demandes de permission ; transmet la progression */
public final class BrowserChromeClient extends WebChromeClient {
    public final BrowserView browser;

    public BrowserChromeClient(BrowserView browserView) {
        this.browser = browserView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        this.browser.sendMessage("Fenêtre surgissante bloquée.");
        // Returning false creates no window. With multiple windows enabled in BrowserView, the
        // WebView asks here instead of opening the target in the current page.
        return false;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Denies the origin without retaining the choice, so every later prompt from that origin
        // arrives here again.
        callback.invoke(origin, false, false);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        request.deny();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        this.browser.sendState(newProgress);
    }
}
