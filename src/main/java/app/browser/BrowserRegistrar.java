package app.browser;

import android.content.Context;

import fr.xdp.clair_browser.MainActivity;

public final class BrowserRegistrar {
    public final MainActivity activity;

    /**
     * Only the activity is kept on the instance.
     */
    public BrowserRegistrar(MainActivity a) {
        activity = a;
    }

    /** Makes the browser view for the context and hands it to the activity. */
    public BrowserView create(Context context) {
        activity.browser = new BrowserView(activity, context);
        return activity.browser;
    }
}
