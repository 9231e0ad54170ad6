/*
 * Runs the repository's video-list fetch for one id, then passes its success flag to the
 * activity's delete-feedback method on the main dispatcher.
 */
package app.media

import app.cloud.CloudRepository
import com.braritia.ui.VideoListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoListLoader(
    private val repository: CloudRepository,
    private val videoId: String,
    private val activity: VideoListActivity,
) {
    suspend operator fun invoke() {
        // Failures are caught; only whether the call succeeded is reported.
        val deleted = runCatching { repository.fetchVideoList(videoId) }.isSuccess
        // The activity is called even when the fetch threw, receiving false in that case.
        withContext(Dispatchers.Main) { activity.showDeleteFeedback(deleted) }
    }
}
