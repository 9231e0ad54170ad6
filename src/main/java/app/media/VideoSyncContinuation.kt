/*
 * Copies cloud video entries that are missing locally into per-entry cache subfolders, then
 * refreshes the activity on the main thread. For each new entry it downloads the key files, the
 * metadata and an optional thumbnail, adds a default meta.txt if needed, and writes a marker
 * naming the provider type. The import count picks the toast message.
 */
package app.media

import android.util.Log
import android.widget.Toast
import app.cloud.CloudProvider
import app.cloud.CloudRepository
import app.cloud.VideoFileFilter
import com.braritia.R
import com.braritia.ui.VideoListActivity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoSyncContinuation(
    private val writer: CloudRepository,
    private val cacheRoot: File,
    private val activity: VideoListActivity,
) {
    /**
     * Any throwable is logged rather than rethrown, so the refresh below still runs, using the
     * count reached so far.
     */
    suspend fun CoroutineScope.sync() {
        var imported = 0
        try {
            writer.ensureReady()
            val cloudNames = writer.provider.listVideos()
            val localNames =
                cacheRoot.listFiles(VideoFileFilter(7))?.map { it.name }?.toSet() ?: emptySet()

            for (name in cloudNames) {
                // An entry counts as present when a filtered cache subfolder has the same name;
                // its contents are not checked.
                if (name in localNames) continue
                val tmp = File(cacheRoot, name)
                if (!isInsideCacheRoot(tmp)) {
                    Log.w("VideoList", "skipping cloud entry outside cache folder")
                    continue
                }
                tmp.mkdirs()
                // A failure in any of these three downloads ends the whole sync through the outer
                // catch.
                FileOutputStream(tmp.resolve("kem.bin")).use { writer.download(name, "kem.bin", it) }
                FileOutputStream(tmp.resolve("cek.bin")).use { writer.download(name, "cek.bin", it) }
                FileOutputStream(tmp.resolve("meta.txt")).use { writer.download(name, "meta.txt", it) }
                // thumbnails are optional: failures are ignored and thumb.jpg is the fallback for a missing thumb.atl
                runCatching { FileOutputStream(tmp.resolve("thumb.atl")).use { writer.download(name, "thumb.atl", it) } }
                // FileOutputStream creates the file before the download starts, so a failed
                // thumb.atl download leaves a zero-length file, which is treated like a missing
                // one.
                if (!tmp.resolve("thumb.atl").exists() || tmp.resolve("thumb.atl").length() == 0L) {
                    tmp.resolve("thumb.atl").delete()
                    runCatching { FileOutputStream(tmp.resolve("thumb.jpg")).use { writer.download(name, "thumb.jpg", it) } }
                }

                // clean up any empty (0-byte) downloaded files
                for (f in listOf("meta.txt", "thumb.atl", "thumb.jpg")) {
                    val file = tmp.resolve(f)
                    if (file.length() == 0L) file.delete()
                }

                // Write a default meta.txt if one wasn't downloaded
                val metaFile = File(tmp, "meta.txt")
                // This runs after the cleanup, so a zero-byte meta.txt also gets this default.
                if (!metaFile.exists()) {
                    metaFile.writeText("type=LIVE\nsize=0")
                }

                // The marker is written last, so it appears only after all required downloads
                // succeed.
                val marker = File(tmp, "cloud.marker")
                writer.ensureReady()
                marker.writeText(writer.provider.type.value)

                imported++
            }
        } catch (e: Throwable) {
            Log.e("VideoList", "sync failed", e)
        }

        withContext(Dispatchers.Main) {
            activity.refreshVideos()
            val msg = if (imported > 0) {
                activity.getString(R.string.synced_from_cloud, imported)
            } else {
                activity.getString(R.string.sync_no_changes)
            }
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun isInsideCacheRoot(dir: File): Boolean {
        val root = cacheRoot.canonicalFile.toPath()
        val target = dir.canonicalFile.toPath()
        // Canonical paths resolve "..", so a name like "../x" is rejected, and a name resolving to
        // the root itself, such as ".", fails the inequality.
        return target != root && target.startsWith(root)
    }
}
