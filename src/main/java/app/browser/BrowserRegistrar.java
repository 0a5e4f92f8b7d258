package app.browser;

import fr.xdp.clair_browser.MainActivity;

import plugin.ChannelFactory;

public final class BrowserRegistrar {
    public final MainActivity activity;

    /**
     * Only the activity is kept on the instance.
     */
    public BrowserRegistrar(MainActivity a) {
        ChannelFactory factory = ChannelFactory.INSTANCE;
        activity = a;
    }
}
