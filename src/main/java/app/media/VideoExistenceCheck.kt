/*
 * Asks the repository whether the video id exists and notifies the activity only when it does,
 * leaving a missing video silent.
 */
package app.media

import app.cloud.CloudRepository
import com.braritia.ui.VideoListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoExistenceCheck(
    private val repository: CloudRepository,
    private val videoId: String,
    private val activity: VideoListActivity,
) {
    suspend operator fun invoke() {
        if (repository.videoExists(videoId)) {
            // Dispatchers.Main keeps the activity callback on the UI thread.
            withContext(Dispatchers.Main) { activity.onVideoFound() }
        }
    }
}
