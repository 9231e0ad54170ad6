/*
 * Adapts a MediaPlayer to MediaController's control interface so a standard controller can drive
 * it. An IllegalStateException from a call made in the wrong player state is turned into a neutral
 * answer: zero for positions, durations and session ids, false for isPlaying, and no action for
 * pause, seek and start.
 */
package app.media;

import android.media.MediaPlayer;
import android.widget.MediaController;

public final class MediaPlayerWrapper implements MediaController.MediaPlayerControl {
    public final MediaPlayer player;

    public MediaPlayerWrapper(MediaPlayer mp) {
        this.player = mp;
    }

    /**
     * Pausing and seeking in both directions are always offered, whatever the player's content.
     */
    @Override
    public boolean canPause() { return true; }
    @Override
    public boolean canSeekBackward() { return true; }
    @Override
    public boolean canSeekForward() { return true; }
    @Override
    public int getAudioSessionId() { 
        try {
            return player.getAudioSessionId(); 
        } catch (IllegalStateException e) {
            return 0;
        }
    }
    /**
     * Reports the stream as fully buffered at all times, so the controller's progress bar never
     * shows a partial buffer.
     */
    @Override
    public int getBufferPercentage() { return 100; }

    @Override
    public int getCurrentPosition() { 
        try {
            return player.getCurrentPosition(); 
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getDuration() { 
        try {
            return player.getDuration(); 
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() { 
        try {
            return player.isPlaying(); 
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void pause() { 
        try {
            player.pause(); 
        } catch (IllegalStateException e) {
            // Ignore if not in a valid state
        }
    }
    @Override
    public void seekTo(int i) { 
        try {
            player.seekTo(i); 
        } catch (IllegalStateException e) {
            // Ignore if not in a valid state
        }
    }

    @Override
    public void start() { 
        try {
            player.start(); 
        } catch (IllegalStateException e) {
            // Ignore
        }
    }
}
