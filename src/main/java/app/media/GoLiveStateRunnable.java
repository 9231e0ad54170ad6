package app.media;

import app.camera.recording.CameraEncoder;
import com.braritia.ui.GoLiveActivity;

/** After a camera switch, on the UI thread: the preview transform for the new facing (SaveResultRunnable n=0). */
public final class GoLiveStateRunnable implements Runnable {
    public final GoLiveActivity activity;
    public final CameraEncoder encoder;
    public final boolean front;

    public GoLiveStateRunnable(GoLiveActivity activity, CameraEncoder encoder, boolean front) {
        this.activity = activity;
        this.encoder = encoder;
        this.front = front;
    }

    @Override
    public void run() {
        // Runs SaveResultRunnable directly on the current thread, so this runnable has to be
        // posted to the UI thread.
        new SaveResultRunnable(activity, encoder, front).run();
    }
}
