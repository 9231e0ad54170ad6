/*
 * Handles the confirm button of a delete dialog in the video player. It stops playback, zeroes and
 * drops the cached bytes and thumbnail for the current folder, deletes that folder from disk and,
 * when asked, remotely, then moves the activity to a neighbouring item or finishes it.
 */
package app.media

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.braritia.AtalaiApplication
import com.braritia.ui.VideoPlayerActivity
import java.io.File
import app.kem.FileStore
import app.kem.ThumbCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteClickListener(
    private val activity: VideoPlayerActivity,
    private val deleteFile: Boolean
) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int) {
        val a = activity
        val deleteFile = deleteFile
        a.player?.stop()
        val dir = File(a.folderPath)

        // Zeroes the removed cache entry while holding the FileStore lock, so its contents don't
        // linger after the folder is gone.
        synchronized(FileStore.INSTANCE) {
            FileStore.cache.remove(a.folderPath)?.fill(0)
        }
        ThumbCache.evict(a.folderPath)
        dir.deleteRecursively()

        if (deleteFile) {
            val repo = (a.application as AtalaiApplication).cloudRepository
            // Remote deletion runs on IO in the activity's lifecycle scope, so it is cancelled if
            // the activity is destroyed first, and the local cleanup above doesn't wait for it.
            a.lifecycleScope.launch(Dispatchers.IO) {
                repo.delete(dir)
            }
        }

        if (a.folderList.isNotEmpty()) {
            a.folderList.removeAt(a.folderIndex)
            if (a.folderList.isEmpty()) {
                a.finish()
                return
            }
            var i = a.folderIndex
            val last = a.folderList.size - 1
            // Clamps to the new last index: deleting item 2 of 3 leaves size 2, so the index
            // becomes 1.
            if (i > last) i = last
            a.folderIndex = i
            a.folderPath = a.folderList[i]
            a.refreshView()
            a.showPage(0)
        } else if (a.fileList.isNotEmpty()) {
            a.fileList.removeAt(a.fileIndex)
            if (a.fileList.isEmpty()) {
                a.finish()
                return
            }
            var i = a.fileIndex
            val last = a.fileList.size - 1
            a.fileIndex = if (i > last) last else i
            a.refreshView()
            a.showPage(0)
        } else {
            a.finish()
        }
    }
}
