/*
 * Handles confirmation of a delete dialog: it stops the activity's media player if one exists,
 * deletes the file, then closes the player screen.
 */
package app.media;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.braritia.ui.VideoPlayerActivity;

import java.io.File;

public final class DeleteVideoClickListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity activity;
    public final File file;

    public DeleteVideoClickListener(VideoPlayerActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface var1, int var2) {
        VideoPlayerActivity activity = this.activity;
        MediaPlayer mp = activity.player;
        // The player is stopped before the file is deleted, so playback does not continue on a
        // file that is being removed.
        if (mp != null) {
            mp.stop();
        }

        file.delete();
        activity.finish();
    }
}
