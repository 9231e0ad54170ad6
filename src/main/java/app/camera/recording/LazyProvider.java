package app.camera.recording;

import com.braritia.ui.WatchActivity;

/**
 * A callback with no argument and no result, shared by two screens; kind fixes the type of target:
 * 0 = the video list's selection changed (VideoListActivity), 1 = the watched broadcast ended
 * (WatchActivity, "Live ended" on the UI thread).
 */
public final class LazyProvider {
    public final int kind;
    public final Object target;

    public LazyProvider(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void get() {
        switch (this.kind) {
            case 0:
                ((com.braritia.ui.VideoListActivity) this.target).updateSelectionUi();
                break;
            case 1:
                WatchActivity watchActivity = (WatchActivity) this.target;
                // The end action is posted to the UI thread because this can be called from
                // another thread.
                watchActivity.runOnUiThread(new ActionRunnable(3, watchActivity));
                break;
            // Other kinds do nothing.
            default:
                break;
        }
    }

    /** The viewer's end of broadcast. */
    public final void onEnded() {
        get();
    }
}
