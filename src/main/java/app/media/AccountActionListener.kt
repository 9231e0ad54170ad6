/*
 * Handles the positive button of three different dialogs, picked by mode: 0 starts an account
 * request with the stored tokens on an AccountActivity, 1 opens the system screen that asks to
 * ignore battery optimizations for this app on a GoLiveActivity, and any other value deletes the
 * selected recordings in a VideoListActivity. The target is cast to the activity type that each
 * mode expects, so a mismatched pair throws ClassCastException when the button is clicked. The
 * "auth" preferences file supplies the tokens in mode 0 and the premium flag in the delete path.
 */
package app.media

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.api.BillingApiClient
import app.cloud.CloudProvider
import com.braritia.AtalaiApplication
import com.braritia.ui.AccountActivity
import com.braritia.ui.GoLiveActivity
import com.braritia.ui.VideoListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.media.EncryptedFolder as EncryptedItem
import app.media.EncryptedFolderGroup as FolderItem
import app.media.LiveFile as LiveVideoItem
import app.media.MotionFile as MotionVideoItem
import app.media.MotionFileGroup as ClipGroupItem
import app.media.VideoItem as RecordingRow

/**
 * mode is fixed at construction and both onClick arguments are ignored, so every button wired to
 * this listener runs the same branch.
 */
class AccountActionListener(private val target: AppCompatActivity, private val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> { 
                (target as AccountActivity).apply {
                    val prefs = getSharedPreferences("auth", AppCompatActivity.MODE_PRIVATE)
                    // If either token is missing, the block returns early and no request is
                    // launched, so both must be stored.
                    val accessToken = prefs.getString("access_token", null) ?: return@apply
                    val refreshToken = prefs.getString("refresh_token", null) ?: return@apply
                    // The request runs in the activity's lifecycleScope, so it is cancelled with
                    // the activity, and a new BillingApiClient is built on each click.
                    lifecycleScope.launch(block = AccountRequestTask(prefs, this, BillingApiClient(null), accessToken, refreshToken))
                } 
            }
            1 -> {
                (target as GoLiveActivity).apply {
                    // The package: URI limits the request to this app's own package name.
                    startActivity(Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply { data = Uri.parse("package:$packageName") })
                }
            }
            else -> {
                (target as VideoListActivity).apply {
                    val repo = (application as AtalaiApplication).getCloudRepository()
                    val premium = getSharedPreferences("auth", AppCompatActivity.MODE_PRIVATE).getBoolean("premium", false)
                    // Because && short-circuits, the cloud repository is initialized and queried
                    // only for premium users, and the result is computed once for the whole batch.
                    val cloudAvailable = premium && run {
                        repo.ensureInitialized()
                        (repo.provider as CloudProvider).isAvailable()
                    }
                    // delete the selected recordings, and their cloud copies when available
                    adapter.selectedPositions.mapNotNull { (adapter.items[it] as? RecordingRow)?.item }.forEach {
                        // adapter.items maps the selected positions back to rows, and mapNotNull
                        // drops rows that are not recordings or that have a null item; single
                        // files are deleted directly and folders with deleteRecursively.
                        when (it) {
                            is LiveVideoItem -> it.file.delete()
                            is MotionVideoItem -> it.file.delete()
                            is ClipGroupItem -> it.files.forEach { f -> f.delete() }
                            is EncryptedItem -> {
                                // The name is read before the directory is removed, so it is still
                                // there to hand to the cloud task.
                                val name = it.folder.name
                                it.folder.deleteRecursively()
                                if (cloudAvailable) {
                                    // The cloud work runs on Dispatchers.IO and is not awaited, so
                                    // the reload below can happen before it finishes.
                                    lifecycleScope.launch(Dispatchers.IO) { VideoListLoader(repo, name, this@apply)() }
                                } else {
                                    // Only single encrypted folders show this toast; grouped
                                    // folders are deleted with no message when the cloud is
                                    // unavailable.
                                    Toast.makeText(this, "Deleted from local", Toast.LENGTH_SHORT).show()
                                }
                            }
                            is FolderItem -> it.folders.forEach { dir ->
                                val name = dir.name
                                dir.deleteRecursively()
                                if (cloudAvailable) {
                                    lifecycleScope.launch(Dispatchers.IO) { VideoRefresher(repo, name)() }
                                }
                            }
                        }
                    }
                    // The selection is cleared and the list reloaded once, right after all the
                    // local deletes.
                    adapter.clearSelection()
                    loadRecordings()
                }
            }
        }
    }
}
