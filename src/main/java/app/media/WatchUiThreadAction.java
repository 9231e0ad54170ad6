/*
 * When invoked from any thread, hands the stored message to the watch screen's UI thread through a
 * WatchStatusRunnable.
 */
package app.media;

import com.braritia.ui.WatchActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WatchUiThreadAction implements Function0<Unit> {
    public final WatchActivity activity;
    public final String message;

    public WatchUiThreadAction(WatchActivity watchActivity, String message) {
        this.activity = watchActivity;
        this.message = message;
    }

    @Override
    public final Unit invoke() {
        String message = this.message;
        WatchActivity watchActivity = this.activity;
        // This passes mode 1, while ActivityActionFunction kind 3 passes mode 0 for its status
        // lines.
        watchActivity.runOnUiThread(new WatchStatusRunnable(watchActivity, message, 1));
        return Unit.INSTANCE;
    }
}
