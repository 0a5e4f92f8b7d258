/*
 * Main-thread task that sends one text to the activity's channel as a "message" event, unless the
 * browser was closed after the task was queued.
 */
package app.browser;

import fr.xdp.clair_browser.MainActivity;

public final class MessagePost implements Runnable {
    public final BrowserView browser;
    public final MainActivity activity;
    public final String message;

    public MessagePost(BrowserView browser, MainActivity activity, String str) {
        this.browser = browser;
        this.activity = activity;
        this.message = str;
    }

    @Override
    public final void run() {
        // Checked at run time rather than when the task is posted, so closing also silences
        // messages that are already queued.
        if (!this.browser.closed) {
            this.activity.channel.send("message", this.message, null);
        }
    }
}
