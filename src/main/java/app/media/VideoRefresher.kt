/*
 * Runs the video-list fetch for one id and discards both its result and any failure.
 */
package app.media

import app.cloud.CloudRepository

class VideoRefresher(
    private val repository: CloudRepository,
    private val videoId: String,
) {
    suspend operator fun invoke() {
        runCatching { repository.fetchVideoList(videoId) }
    }
}
