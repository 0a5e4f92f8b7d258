/*
 * Finishes the clear command after asynchronous cookie removal completes: it flushes the cookie
 * store, drops history, tells the user and pushes state.
 */
package app.browser;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public final class CookieFlushCallback implements ValueCallback {
    public final BrowserView browser;

    public CookieFlushCallback(BrowserView browserView) {
        this.browser = browserView;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // The callback value is ignored; these steps run whatever the removal reports.
        CookieManager.getInstance().flush();
        this.browser.webView.clearHistory();
        this.browser.sendMessage("Données de navigation effacées.");
        this.browser.sendState(100);
    }
}
