/*
 * Once the player is prepared, hides the loading indicator and status text. It then attaches a
 * MediaController anchored to the video surface and makes taps on the surface show those controls.
 * Playback starts only after this setup.
 */
package app.media;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.braritia.ui.VideoPlayerActivity;

import com.braritia.databinding.VideoPlayerBinding;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoPlayerActivity activity;

    public VideoPreparedListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        VideoPlayerActivity activity = this.activity;
        VideoPlayerBinding binding = activity.binding;
        // Each read of the binding is checked, and a null binding ends the method before playback
        // starts.
        if (binding == null) {
            u2.h.i("binding");
            throw null;
        }
        binding.progress.setVisibility(8);
        VideoPlayerBinding binding1 = activity.binding;
        if (binding1 == null) {
            u2.h.i("binding");
            throw null;
        }
        binding1.statusText.setVisibility(8);
        MediaController controller = new MediaController(activity);
        // The controller works through MediaPlayerWrapper instead of holding the player directly.
        controller.setMediaPlayer(new MediaPlayerWrapper(player));
        VideoPlayerBinding binding2 = activity.binding;
        if (binding2 == null) {
            u2.h.i("binding");
            throw null;
        }
        controller.setAnchorView((SurfaceView) binding2.surface);
        VideoPlayerBinding binding3 = activity.binding;
        if (binding3 == null) {
            u2.h.i("binding");
            throw null;
        }
        // Kind 0 makes each tap call show on this controller.
        ClickListener2 showControls = new ClickListener2(0, controller);
        ((SurfaceView) binding3.surface).setOnClickListener(showControls);
        player.start();
    }
}
