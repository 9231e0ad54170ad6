/*
 * Runnable that reports a message on a WatchActivity: mode 0 shows text as an error, and any other
 * mode sets a status line.
 */
package app.media;

import com.braritia.ui.WatchActivity;

public final class WatchStatusRunnable implements Runnable {

    public final int mode;

    public final WatchActivity activity;

    public final String text;

    public WatchStatusRunnable(WatchActivity watchActivity, String str, int i) {
        this.mode = i;
        this.activity = watchActivity;
        this.text = str;
    }

    @Override
    public final void run() {
        WatchActivity watchActivity = this.activity;
        String str = this.text;
        // With text "room1", mode 0 shows "Error: room1"; any other mode sets status "Watching
        // room1" with true.
        switch (this.mode) {
            case 0:
                WatchActivity.showError(watchActivity, "Error: " + str);
                break;
            default:
                watchActivity.setStatus("Watching " + str, true);
                break;
        }
    }
}
