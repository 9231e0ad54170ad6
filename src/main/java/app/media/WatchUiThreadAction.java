package app.media;

import com.braritia.ui.WatchActivity;

import g2.i_2;
import t2.a_2;

/**
 * Posts a message to the watch screen on the UI thread, using WatchUiRunnable mode 1.
 */
public final class WatchUiThreadAction implements a_2 {
    public final WatchActivity activity;
    public final String message;

    public WatchUiThreadAction(WatchActivity watchActivity, String message) {
        this.activity = watchActivity;
        this.message = message;
    }

    @Override
    public final Object a() {
        String message = this.message;
        WatchActivity watchActivity = this.activity;
        watchActivity.runOnUiThread(new WatchUiRunnable(watchActivity, message, 1));
        return i_2.a;
    }
}
