package app.browser;

/** Posté sur le thread principal par le filtre de requêtes. */
public final class StatePost implements Runnable {
    public final int kind;
    public final BrowserView browser;

    public StatePost(int kind, BrowserView browser) {
        this.kind = kind;
        this.browser = browser;
    }

    @Override
    public void run() {
        // Kind 1: the state goes out again so that the UI's blocked count follows.
        if (kind == 1) {
            browser.sendState(browser.webView.getProgress());
        }
    }
}
