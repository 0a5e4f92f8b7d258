package fr.xdp.clair_browser;

import android.app.Activity;
import android.os.Bundle;

import app.browser.BrowserChannelHandler;
import app.browser.BrowserPolicy;
import app.browser.BrowserRegistrar;
import app.browser.BrowserView;

import messaging.ChannelSender;

/**
 * Le point d'entrée : la politique de filtrage, le canal vers l'interface Dart et le
 * navigateur, dont la WebView remplit l'écran.
 */
public final class MainActivity extends Activity {
    public BrowserView browser;
    public ChannelSender channel;
    public BrowserPolicy policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        policy = new BrowserPolicy(this);
        channel = new ChannelSender("clair", new BrowserChannelHandler(this));
        new BrowserRegistrar(this).create(this);
        setContentView(browser.webView);
    }

    @Override
    protected void onDestroy() {
        // Once closed, sendState and queued MessagePosts send nothing.
        browser.closed = true;
        browser.webView.destroy();
        super.onDestroy();
    }
}
