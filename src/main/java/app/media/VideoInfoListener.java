/*
 * Logs each MediaPlayer info event with a readable label, the extra value and the current playback
 * position.
 */
package app.media;

import android.media.MediaPlayer;
import android.util.Log;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final MediaPlayer player;

    public VideoInfoListener(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        MediaPlayer player = this.player;
        // Codes 3, 701, 702, 800 and 801 get names. Any other code is labelled by its number
        // with "what=".
        String label = what != 3
                ? what != 701
                ? what != 702 ? what != 800 ? what != 801 ? "what=" + what : "NOT_SEEKABLE" : "BAD_INTERLEAVING"
                : "BUFFERING_END" : "BUFFERING_START" : "VIDEO_RENDERING_START";
        // Stays -1 if getCurrentPosition throws, which it can do in player states that do not
        // allow the call.
        int position = -1;
        try {
            position = player.getCurrentPosition();
        } catch (Exception e) {}
        Log.d("VideoPlayer", "MediaPlayer info: " + label + " extra=" + extra + " pos=" + position + "ms");
        // Returning false reports the event as not handled.
        return false;
    }
}
