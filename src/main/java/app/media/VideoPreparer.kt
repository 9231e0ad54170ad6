/*
 * Builds a MediaPlayer for VideoPlayerActivity, points it at a playlist entry, the given source or
 * a newly cached file, and starts asynchronous preparation. Playback then continues in the
 * listeners set here, and any exception during setup is shown on screen instead of being thrown.
 */
package app.media

import android.media.MediaPlayer
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import app.camera.recording.ActionRunnable
import app.media.VideoCompletionListener as VideoOnCompletionListener
import app.media.VideoErrorListener as VideoOnErrorListener
import app.media.VideoInfoListener as VideoOnInfoListener
import app.media.VideoPreparedListener as VideoOnPreparedListener
import com.braritia.ui.VideoPlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class VideoPreparer(
    private val activity: VideoPlayerActivity, 
    private val holder: SurfaceHolder, 
    private val source: String
) {

    suspend fun prepare() {
        try {
            val mediaPlayer = MediaPlayer()
            // The player is stored on the activity before any setup, so the activity holds it even
            // if a later step throws.
            activity.player = mediaPlayer
            mediaPlayer.setDisplay(holder)
            
            // A non-empty playlist takes priority over source; an index outside the playlist
            // throws and lands in the error display below.
            val currentSource = if (activity.playlist.isNotEmpty()) activity.playlist[activity.playlistIndex] else source
            if (currentSource.isNotEmpty()) {
                mediaPlayer.setDataSource(currentSource)
            } else {
                val isCloud = activity.intent.getBooleanExtra("is_cloud", false)
                if (isCloud) activity.binding.statusText.post(ActionRunnable(2, activity))
                // With no usable source, CacheVideoTask produces a file on Dispatchers.IO, and the
                // previous cached file is deleted before the new one replaces it.
                val file: File = withContext(Dispatchers.IO) { CacheVideoTask(activity, isCloud).run() }
                activity.cachedFile?.delete()
                activity.cachedFile = file
                mediaPlayer.setDataSource(file.absolutePath)
            }
            
            mediaPlayer.setOnPreparedListener(VideoOnPreparedListener(activity))
            mediaPlayer.setOnCompletionListener(VideoOnCompletionListener())
            mediaPlayer.setOnErrorListener(VideoOnErrorListener(activity))
            mediaPlayer.setOnInfoListener(VideoOnInfoListener(mediaPlayer))
            // The listeners are attached before prepareAsync, so they are in place when
            // preparation finishes or fails.
            mediaPlayer.prepareAsync()
            
        } catch (e: Exception) {
            Log.e("VideoPlayer", "preparePlayer failed", e)
            // On failure the progress indicator is hidden and the exception's simple class name
            // and message are shown, for example "Error: IOException: ...".
            activity.binding.progress.visibility = View.GONE
            activity.binding.statusText.text = "Error: ${e.javaClass.simpleName}: ${e.message}"
            activity.binding.statusText.visibility = View.VISIBLE
        }
    }
}
