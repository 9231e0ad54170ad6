/*
 * Returns a temporary file holding the video bytes for the activity's folder path. The bytes come
 * from FileStore when it has them; otherwise they are loaded through LoadVideoBytesTask and then
 * put into FileStore. Callers needing the same path at once share a single Deferred kept in
 * activity.downloads. Each call writes a new file under cacheDir, named by the current time in
 * milliseconds.
 */
package app.media

import android.util.Log
import app.kem.FileStore
import com.braritia.ui.VideoPlayerActivity
import kotlinx.coroutines.async
import java.io.File
import java.io.FileOutputStream

class CacheVideoTask(val activity: VideoPlayerActivity, val forceDownload: Boolean) {
    suspend fun run(): File {
        val path = activity.folderPath
        val cached = FileStore.get(path)
        val s = if (cached != null) "HIT ${cached.size}B" else "MISS"
        Log.d("VideoPlayer", "cache $s for $path")
        val bytes = cached ?: run {
            // a download already running for the same folder is shared
            var deferred = activity.downloads[path]
            if (deferred == null) {
                deferred = activity.downloadScope.async { LoadVideoBytesTask(activity, forceDownload).run() }
                // If another caller registered a Deferred first, that one is used instead, so both
                // callers await the same load.
                val prev = activity.downloads.putIfAbsent(path, deferred)
                if (prev != null) {
                    deferred = prev
                }
            }
            // The finally drops the shared entry on success or failure, so a failed load is never
            // reused and the next call starts a fresh one.
            val loadedBytes = try { deferred.await() } finally { activity.downloads.remove(path) }
            FileStore.put(path, loadedBytes)
            loadedBytes
        }
        val start = System.currentTimeMillis()
        val tmpFile = File(activity.cacheDir, "playing_${start}.mp4")
        FileOutputStream(tmpFile).use { out ->
            out.write(bytes)
        }
        Log.d("VideoPlayer", "wrote ${bytes.size}B to tmpfile in ${System.currentTimeMillis() - start}ms")
        return tmpFile
    }
}
