/*
 * Rewinds the player to its start whenever playback reaches the end.
 */
package app.media;

import android.media.MediaPlayer;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer player) {
        player.seekTo(0);
    }
}
