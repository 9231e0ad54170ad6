package com.braritia.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.camera.recording.LazyProvider
import app.cloud.VideoFileFilter
import app.media.AccountActionListener
import app.media.ActivityActionFunction
import app.media.EncryptedFolder
import app.media.EncryptedFolderGroup
import app.media.HeaderItem
import androidx.core.view.WindowInsetsCompat
import app.media.ListItem
import app.media.LiveFile
import app.media.MotionFile
import app.media.MotionFileGroup
import app.media.RecordingSource
import app.media.VideoItem
import app.media.VideoListAdapter
import app.media.VideoSyncContinuation
import com.braritia.AtalaiApplication
import com.braritia.databinding.ActivityVideoListBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Recordings screen: the account's recordings under Movies/<account_id>, newest first under
 * day headers. A long press selects rows for deletion; a tap opens VideoPlayerActivity.
 */
class VideoListActivity : AppCompatActivity() {

    companion object {
        const val FLAG_NONE = 0
    }

    lateinit var binding: ActivityVideoListBinding
    lateinit var adapter: VideoListAdapter
    val items = ArrayList<ListItem>()
    lateinit var root: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Recordings"
        // The toolbar's top padding becomes the status bar height; its other paddings keep their
        // layout values.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { v, insets -> v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom); insets }

        val accountId = getSharedPreferences("auth", MODE_PRIVATE).getString("account_id", "") ?: ""
        // The same path MainActivity builds, so both screens see the same recordings.
        root = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: filesDir, accountId)
        adapter = VideoListAdapter(this, items, ActivityActionFunction(2, this), LazyProvider(0, this))
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        binding.deleteButton.setOnClickListener { confirmDelete() }

        // Premium accounts with a cloud provider bring in the folders other devices uploaded.
        val repo = (application as AtalaiApplication).getCloudRepository()
        // Sync runs on IO only when both conditions hold. Without premium or an available
        // provider, the list shows local files alone.
        if (getSharedPreferences("auth", MODE_PRIVATE).getBoolean("premium", false) && repo.isAvailable) {
            val sync = VideoSyncContinuation(repo, root, this)
            lifecycleScope.launch(Dispatchers.IO) { with(sync) { sync() } }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also reloads after the player deleted a clip.
        loadRecordings()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Lists the recordings again, groups them and puts them under day headers. */
    fun loadRecordings() {
        val sources = ArrayList<RecordingSource>()
        root.listFiles(VideoFileFilter(3))?.forEach { sources.add(LiveFile(it)) }
        // Plain motion clips of one day form one group; a group plays oldest first.
        val motion = root.listFiles(VideoFileFilter(2))?.sortedByDescending { it.lastModified() } ?: emptyList()
        motion.groupBy { dayLabel(it.lastModified()) }.values.forEach {
            sources.add(if (it.size > 1) MotionFileGroup(it.sortedBy { it.lastModified() }) else MotionFile(it[0]))
        }
        // Encrypted folders: local ones hold video.atl, cloud ones only the cloud.marker sync wrote.
        val local = root.listFiles(VideoFileFilter(1))?.toList() ?: emptyList()
        // A folder matched by both filters counts as local only, so it never appears twice.
        val cloud = root.listFiles(VideoFileFilter(4))?.filter { it !in local } ?: emptyList()
        // Motion clips recorded in one Go Live session (meta.txt "session=") form one group.
        for ((folders, isCloud) in listOf(local to false, cloud to true)) {
            // LinkedHashMap keeps sessions in first-seen order. Folders arrive newest first, so
            // each session sits at its newest folder.
            val sessions = LinkedHashMap<String, MutableList<File>>()
            for (folder in folders.sortedByDescending { it.lastModified() }) {
                // A missing or unreadable meta.txt reads as no lines, and the folder is listed on
                // its own.
                val meta = runCatching { File(folder, "meta.txt").readLines() }.getOrDefault(emptyList())
                val session = meta.firstOrNull { it.startsWith("session=") }?.substringAfter("=")
                // Only MOTION folders with a session line are grouped; every other folder becomes
                // its own row.
                if ("type=MOTION" in meta && session != null) sessions.getOrPut(session) { ArrayList() }.add(folder)
                else sources.add(EncryptedFolder(folder, isCloud))
            }
            sessions.values.forEach {
                // A session with a single folder is shown as a plain folder, not as a group of
                // one.
                sources.add(if (it.size > 1) EncryptedFolderGroup(it.sortedBy { it.lastModified() }, isCloud) else EncryptedFolder(it[0], isCloud))
            }
        }
        // The header loop below depends on this order. Sources from Today, Today, Yesterday give
        // Today, item, item, Yesterday, item; unsorted input would repeat headers.
        sources.sortByDescending { it.lastModified }

        items.clear()
        var header: String? = null
        for (source in sources) {
            val label = dayLabel(source.lastModified)
            if (label != header) {
                items.add(HeaderItem(label))
                header = label
            }
            items.add(VideoItem(source))
        }
        // Selected positions index the old list, so they are dropped with it.
        adapter.selectedPositions.clear()
        adapter.notifyDataSetChanged()
        binding.emptyView.visibility = if (sources.isEmpty()) View.VISIBLE else View.GONE
        updateSelectionUi()
    }

    fun dayLabel(time: Long): String {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Comparing yyyyMMdd strings compares calendar days in the default time zone, not 24-hour
        // spans.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        val now = System.currentTimeMillis()
        return when (day.format(Date(time))) {
            day.format(Date(now)) -> "Today"
            day.format(Date(now - DateUtils.DAY_IN_MILLIS)) -> "Yesterday"
            else -> SimpleDateFormat("EEEE, d MMM yyyy", Locale.getDefault()).format(Date(time))
        }
    }

    /** Called by the adapter (LazyProvider kind 0) after each selection change. */
    fun updateSelectionUi() {
        val count = adapter.selectedPositions.size
        binding.selectionBar.visibility = if (count > 0) View.VISIBLE else View.GONE
        binding.selectionCount.text = "$count selected"
        supportActionBar?.title = if (count > 0) "$count selected" else "Recordings"
    }

    fun confirmDelete() {
        val count = adapter.selectedPositions.size
        // With nothing selected, no dialog opens.
        if (count == 0) return
        MaterialAlertDialogBuilder(this)
            .setTitle("Delete $count recording${if (count > 1) "s" else ""}?")
            .setMessage("This permanently deletes the selected videos.")
            .setPositiveButton("Delete", AccountActionListener(this, 2))
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** After a cloud sync (VideoSyncContinuation). */
    fun refreshVideos() {
        loadRecordings()
    }

    /** After a cloud existence check (VideoExistenceCheck) found the video. */
    fun onVideoFound() {
        loadRecordings()
    }

    /** The result of the cloud delete that follows a local delete (VideoListLoader). */
    fun showDeleteFeedback(deleted: Boolean) {
        Toast.makeText(this, if (deleted) "Deleted from cloud" else "Local deleted · cloud delete failed", Toast.LENGTH_SHORT).show()
    }

    /** The source chip of an encrypted row: CLOUD, PENDING (upload not done yet) or LOCAL. */
    fun applyStatusBadge(view: TextView, isCloud: Boolean, hasPending: Boolean) {
        view.text = if (isCloud) "CLOUD" else if (hasPending) "PENDING" else "LOCAL"
        // The colours are #AARRGGBB, and CC alpha is 204/255, about 80% opaque.
        view.setBackgroundColor(Color.parseColor(if (isCloud) "#CC0F6BD8" else if (hasPending) "#CC8A6D00" else "#CC334455"))
    }
}
