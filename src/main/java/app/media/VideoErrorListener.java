/*
 * Handles a MediaPlayer error on the video screen. It logs the what and extra codes, hides the
 * progress indicator, and shows a status text that names the what code and warns the file may be
 * damaged.
 */
package app.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.braritia.ui.VideoPlayerActivity;

import app.api.CommonUtils;
import com.braritia.databinding.VideoPlayerBinding;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayerActivity activity;

    public VideoErrorListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("VideoPlayer", "MediaPlayer error: what=" + what + " extra=" + extra);
        VideoPlayerActivity activity = this.activity;
        VideoPlayerBinding binding = activity.binding;
        // Each read of the binding is checked separately, and a null binding makes the method end
        // without returning normally.
        if (binding == null) {
            u2.h.i("binding");
            throw null;
        }
        // 8 is View.GONE, so the indicator takes no layout space; 0, used below, is View.VISIBLE.
        binding.progress.setVisibility(8);
        VideoPlayerBinding binding1 = activity.binding;
        if (binding1 == null) {
            u2.h.i("binding");
            throw null;
        }
        String message = CommonUtils.concatIntBetween("Playback error (what=", what, ") \u2014 file may be corrupted");
        binding1.statusText.setText(message);
        VideoPlayerBinding binding2 = activity.binding;
        if (binding2 == null) {
            u2.h.i("binding");
            throw null;
        }
        binding2.statusText.setVisibility(0);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
