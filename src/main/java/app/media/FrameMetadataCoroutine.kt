/*
 * Reads a media file's duration and a frame near time zero with MediaMetadataRetriever, then
 * passes both to host.showFrame on the main dispatcher. The host's fileHelper is acquired first
 * and released in finally, so it is released even if the read fails, showFrame throws or the
 * coroutine is cancelled.
 */
package app.media

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun frameMetadataCoroutine(
    host: MediaHost, encPath: String, holder: ItemViewHolder, position: Int, stableId: String
) {
    val fileHelper = host.fileHelper
    fileHelper.acquire()
    try {
        var bitmap: Bitmap? = null
        var duration = -1L
        // Failures are ignored; the defaults above are used instead
        runCatching {
            MediaMetadataRetriever().use { retriever ->
                retriever.setDataSource(encPath)
                val dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.let { raw ->
                    raw.toLongOrNull()
                }
                duration = if (dur != null) dur else -1L
                // OPTION_CLOSEST_SYNC returns the sync frame nearest 0 µs, which may be a keyframe
                // rather than the exact first frame.
                val rawFrame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                bitmap = rawFrame
            }
        }
        withContext(Dispatchers.Main) {
            host.showFrame(holder, position, bitmap, duration, stableId)
        }
    } finally {
        fileHelper.release()
    }
}
