/*
 * Sends clicks from seek controls to `VideoPlayerActivity.seekBy`, with the direction chosen by
 * the action code given at construction.
 */
package app.media;

import android.view.View;

import com.braritia.ui.VideoPlayerActivity;

public final class SeekClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPlayerActivity activity;

    public SeekClickListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        VideoPlayerActivity activity = this.activity;
        // Codes 0 and 2 call seekBy(-1). Code 1 and every other value call seekBy(1).
        switch (action) {
            case 0:
                activity.seekBy(-1);
                return;
            case 1:
                activity.seekBy(1);
                return;
            case 2:
                activity.seekBy(-1);
                return;
            default:
                activity.seekBy(1);
                return;
        }
    }
}
