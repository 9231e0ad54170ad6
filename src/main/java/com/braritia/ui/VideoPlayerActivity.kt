/*
 * Plays a single video, a list of clips or a list of folders on a SurfaceView through a
 * MediaPlayer, and can share the file that is playing. onCreate reads the intent extras, shows
 * prev/next controls when there is more than one clip or folder, and waits for surfaceCreated
 * before preparing playback. preparePlayer hands the current item to VideoPreparer, and moveBy
 * releases the player and prepares the next item on the same surface. For encrypted folders,
 * downloadAndDecryptCloud recovers a content key from kem.bin and cek.bin and decrypts the cloud
 * download in memory; startPlayback writes that plaintext to cacheDir as tempFile before playing
 * it. The player, tempFile, cachedFile and the IO scope live as long as the activity, and
 * onDestroy releases or deletes each of them.
 */
package com.braritia.ui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.cloud.CloudProvider
import app.media.MediaPlayerWrapper
import app.media.MultiActionClickListener
import app.media.SeekClickListener
import app.media.VideoPreparer
import com.braritia.AtalaiApplication
import androidx.core.view.WindowCompat
import app.kem.AesKeyWrap
import app.kem.HybridKem
import com.braritia.databinding.VideoPlayerBinding
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays a .mp4 video. Works with both local files and cloud vaults
 * (downloads + decrypts from cloud first).
 */
class VideoPlayerActivity : AppCompatActivity(), SurfaceHolder.Callback {

    /**
     * fetchVideoBytes lets code outside the class reach the private downloadAndDecryptCloud. It
     * suspends, so callers must be in a coroutine.
     */
    companion object {
        const val FLAG_NONE = 0
        const val DEFAULT_STATE = 0

        /** The cloud path of LoadVideoBytesTask: download video.atl and decrypt it. */
        @JvmStatic
        suspend fun fetchVideoBytes(activity: VideoPlayerActivity): ByteArray = activity.downloadAndDecryptCloud()
    }

    /** Decrypted local video written to cacheDir by VideoPreparer; deleted in onDestroy too. */
    var cachedFile: File? = null

    /** Encrypted folder loads share one download per folder (CacheVideoTask). */
    val downloadScope: CoroutineScope get() = scope

    // The clip and folder lists under the names VideoPreparer and DeleteClickListener use.
    val playlist: ArrayList<String> get() = clips
    /**
     * playlistIndex is read-only, but setting fileIndex writes clipIndex directly, without
     * refreshing the controls or restarting the player.
     */
    val playlistIndex: Int get() = clipIndex
    /**
     * These are getters, not copies: each returns the live clips or folderPaths list, so a removal
     * through fileList also shows in playlist.
     */
    val fileList: ArrayList<String> get() = clips
    var fileIndex: Int
        get() = clipIndex
        set(value) { clipIndex = value }
    val folderList: ArrayList<String> get() = folderPaths

    lateinit var binding: VideoPlayerBinding
    @JvmField var player: MediaPlayer? = null
    /**
     * Holds the decrypted plaintext that startPlayback writes to cacheDir. It is a candidate when
     * sharing and is deleted on replacement or in onDestroy.
     */
    private var tempFile: File? = null
        // Setting a new file deletes the one it replaces, so only the latest is on disk.
        set(value) { field?.delete(); field = value }
    private var clipIndex = 0
    /**
     * In folder mode moveBy keeps folderPath equal to folderPaths[folderIndex].
     */
    var folderIndex = 0
    private var clips: ArrayList<String> = ArrayList()
    private var folderPaths: ArrayList<String> = ArrayList()
    lateinit var folderPath: String
    /**
     * SupervisorJob lets one failed child fail without cancelling its siblings. The scope is
     * cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A concurrent map, so coroutines on the IO scope can insert and read entries without extra
     * locking.
     */
    val downloads = ConcurrentHashMap<String, Deferred<ByteArray>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Content draws behind the system bars, so the inset listener below must push the toolbar
        // down itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Keeps the display awake while this activity is in front, so playback is not cut off by
        // screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = VideoPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Playing"

        // Pads the toolbar top by the status bar height and returns the insets unconsumed, so
        // other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            insets
        }

        // A missing extra becomes an empty string, which the check further down treats as absent.
        folderPath = intent.getStringExtra("folder_path") ?: ""
        val mp4Path = intent.getStringExtra("mp4_path") ?: ""
        val clipPaths = intent.getStringArrayListExtra("clip_paths") ?: ArrayList()
        // Stepping is enabled only for more than one clip. A one-item list leaves clips empty and
        // the controls hidden.
        if (clipPaths.size > 1) {
            clips = ArrayList(clipPaths)
            clipIndex = 0
            binding.clipControls.visibility = View.VISIBLE
            updateControls()
            binding.prevButton.setOnClickListener { moveBy(-1) }
            binding.nextButton.setOnClickListener { moveBy(1) }
        }

        val folders = intent.getStringArrayListExtra("folder_paths") ?: ArrayList()
        // Folder mode overrides folder_path with the first folder and rebinds the same buttons. If
        // both lists are given, currentCount and moveBy use the folders.
        if (folders.size > 1) {
            folderPaths = ArrayList(folders)
            folderIndex = 0
            folderPath = folderPaths[0]
            binding.clipControls.visibility = View.VISIBLE
            updateControls()
            binding.prevButton.setOnClickListener { moveBy(-1) }
            binding.nextButton.setOnClickListener { moveBy(1) }
        }

        // With nothing to play, the activity finishes before a surface callback is registered, so
        // no player is ever created.
        if (folderPath.isEmpty() && mp4Path.isEmpty() && clips.isEmpty() && folderPaths.isEmpty()) {
            finish()
            return
        }

        // Playback starts from surfaceCreated, because a MediaPlayer needs a live surface to
        // render into.
        binding.surface.holder.addCallback(this)
        // mp4Path is captured once here, so sharing never follows prev/next navigation.
        binding.actionButton.setOnClickListener { shareVideo(mp4Path) }
        binding.rewindButton.setOnClickListener(SeekClickListener(this, 0))
        binding.forwardButton.setOnClickListener(SeekClickListener(this, 1))
        binding.deleteButton.setOnClickListener(MultiActionClickListener(1, mp4Path, this))
    }

    // Unwraps the content key with the KEM shared secret, then downloads and decrypts the video.
    private suspend fun downloadAndDecryptCloud(): ByteArray {
        // The folder's last path segment is the name passed to the cloud download.
        val folderName = File(folderPath).name
        val keyManager = (application as AtalaiApplication).keyManager
        val repo = (application as AtalaiApplication).cloudRepository

        android.util.Log.d("VideoPlayer", "downloadAndDecryptCloud: start $folderName")

        val privateKey = keyManager.loadPrivateKey()
        val publicKey = keyManager.loadPublicKey()
        // kem.bin and cek.bin are read from the local folder path. Decapsulation yields a shared
        // secret that unwraps the content key.
        val kem = File(folderPath, "kem.bin").readBytes()
        val shared = HybridKem.decapsulate(privateKey, publicKey, kem)
        val wrappedCek = File(folderPath, "cek.bin").readBytes()
        val cek = AesKeyWrap.unwrap(wrappedCek, shared)
        // The shared secret is cleared as soon as the content key has been unwrapped.
        shared.fill(0)

        // The finally block clears the content key whether the download and decrypt succeed or
        // throw.
        try {
            val startMs = System.currentTimeMillis()
            val baos = java.io.ByteArrayOutputStream()
            // The download streams into an in-memory buffer on the repository's dispatcher, so the
            // whole ciphertext and then the whole plaintext are held in memory at once.
            withContext(repo.ioDispatcher()) {
                (repo.cloudProvider as CloudProvider).downloadVideo(folderName, baos)
            }
            val body = baos.toByteArray()

            val dlMs = System.currentTimeMillis()
            android.util.Log.d("VideoPlayer", "downloaded ${body.size}B in ${dlMs - startMs}ms, decrypting…")

            val plain = AesKeyWrap.decrypt(cek, body)
            val decMs = System.currentTimeMillis()
            android.util.Log.d("VideoPlayer", "decrypted ${plain.size}B in ${decMs - dlMs}ms")

            // An empty result throws IllegalStateException. Callers catch Exception and show the
            // message in a toast.
            if (plain.isEmpty()) error("Decrypted video is empty — file may be corrupt")
            return plain
        } finally {
            cek.fill(0)
        }
    }

    private fun shareVideo(mp4Path: String) {
        // The source is checked in order: an existing mp4_path file, then tempFile, then an
        // existing folder/video.m4v. Example: with an empty mp4_path and tempFile set, the
        // decrypted cache file is shared.
        val source: File? = if (mp4Path.isNotEmpty()) {
            File(mp4Path).takeIf { it.exists() }
        } else tempFile ?: File(folderPath, "video.m4v").takeIf { it.exists() }

        val file = source ?: run {
            Toast.makeText(this, "File not ready to share", Toast.LENGTH_SHORT).show()
            return
        }

        // The authority must match a FileProvider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "video/mp4"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Grants the chosen receiving app read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "Share video"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player first so it no longer reads a cache file that is about to be
        // deleted.
        player?.release()
        player = null
        tempFile?.delete()
        tempFile = null
        cachedFile?.delete()
        // Cancelling the scope stops any download still running on it.
        scope.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        val p = player
        // When the surface is recreated, for example after returning from the background, the
        // existing player is attached to the new holder instead of being prepared again.
        if (p != null) {
            p.setDisplay(holder)
        } else {
            preparePlayer(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, f: Int, w: Int, h: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Detaches the display so the player does not render into a destroyed surface.
        player?.setDisplay(null)
    }

    /**
     * Folder mode takes priority whenever folderPaths is non-empty, matching moveBy.
     */
    private fun currentCount(): Int =
        if (folderPaths.isNotEmpty()) folderPaths.size else clips.size

    private fun currentIndex(): Int =
        if (folderPaths.isNotEmpty()) folderIndex else clipIndex

    private fun updateControls() {
        // Example: index 0 of 3 shows "Clip 1 / 3", prev disabled at alpha 0.3 and next enabled.
        // At index 2 the two buttons swap.
        binding.clipCounter.text = "Clip ${currentIndex() + 1} / ${currentCount()}"
        binding.prevButton.isEnabled = currentIndex() > 0
        binding.prevButton.alpha = if (currentIndex() > 0) 1f else 0.3f
        binding.nextButton.isEnabled = currentIndex() < currentCount() - 1
        binding.nextButton.alpha = if (currentIndex() < currentCount() - 1) 1f else 0.3f
    }

    private fun moveBy(delta: Int) {
        if (folderPaths.isNotEmpty()) {
            val next = folderIndex + delta
            // Out-of-range steps are ignored. Example: folderIndex 2 of 3 with delta +1 gives 3,
            // which is not in 0..2, so nothing changes.
            if (next !in folderPaths.indices) return
            folderIndex = next
            folderPath = folderPaths[next]
        } else {
            val next = clipIndex + delta
            if (next !in clips.indices) return
            clipIndex = next
        }
        updateControls()
        // The old player is stopped and released before a new one is prepared on the same holder,
        // so two never play at once.
        player?.stop()
        player?.release()
        player = null
        preparePlayer(binding.surface.holder)
    }

    /**
     * Plays the current item through VideoPreparer: a plain mp4 or clip directly, an encrypted
     * folder after decrypting it (CacheVideoTask). The MediaController gives play/pause and seek.
     */
    fun preparePlayer(holder: SurfaceHolder) {
        // Shows the spinner and hides any earlier status. lifecycleScope cancels the preparation
        // if the activity is destroyed.
        binding.progress.visibility = View.VISIBLE
        binding.statusText.visibility = View.GONE
        // mp4_path is read from the intent again on each call.
        val mp4Path = intent.getStringExtra("mp4_path") ?: ""
        lifecycleScope.launch { VideoPreparer(this@VideoPlayerActivity, holder, mp4Path).prepare() }
    }

    /** Seek buttons (SeekClickListener): direction -1 goes back, 1 forward, by 10 seconds. */
    fun seekBy(direction: Int) {
        // Returns when no player exists. Example: at 5,000 ms with direction -1, the target is
        // -5,000 and is clamped to 0. Only the lower bound is clamped here.
        val control = MediaPlayerWrapper(player ?: return)
        control.seekTo(maxOf(0, control.currentPosition + direction * 10_000))
    }

    /** After DeleteClickListener removed the current item. */
    fun refreshView() {
        // Recomputes the counter and button states only; playback is not restarted.
        updateControls()
    }

    fun showPage(delta: Int) {
        // A public entry point to moveBy for code outside the class.
        moveBy(delta)
    }

    private fun startPlayback(holder: SurfaceHolder) {
        // Read again on each call. A non-empty mp4_path wins only when there is nothing to step
        // through, so prev/next play the selected clip or folder.
        val mp4Path = intent.getStringExtra("mp4_path") ?: ""
        lifecycleScope.launch {
            // playPath is assigned exactly once on every branch that does not return early.
            val playPath: String
            // Example: mp4_path is set and no lists were given, so currentCount is 0 and the mp4
            // plays directly.
            if (mp4Path.isNotEmpty() && currentCount() <= 1) {
                playPath = mp4Path
            } else if (clips.size > 1 && folderPaths.isEmpty()) {
                playPath = clips[clipIndex]
            } else if (folderPaths.isNotEmpty()) {
                val dir = File(folderPath)
                if (dir.isDirectory) {
                    val videoFile = dir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".m4v") }
                        ?: dir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".mp4") }
                        ?: dir.listFiles()?.firstOrNull { it.isFile && !it.name.contains("meta") }
                        ?: run { Toast.makeText(this@VideoPlayerActivity, "Video not found.", Toast.LENGTH_SHORT).show(); finish(); return@launch }

                    // For a .m4v marker the local file is not read. The playable bytes come from
                    // the cloud download and are decrypted.
                    if (videoFile.name.endsWith(".m4v")) {
                        // Any exception, including a missing kem.bin or cek.bin, ends in a toast
                        // and finish before a player is created.
                        try {
                            val decrypted = downloadAndDecryptCloud()
                            val cf = File(cacheDir, "video_${System.currentTimeMillis()}.m4v")
                            cf.writeBytes(decrypted)
                            // The plaintext array is cleared once written. The copy on disk
                            // remains until tempFile is replaced or onDestroy runs.
                            decrypted.fill(0)
                            // Assigning tempFile deletes the previous decrypted file through the
                            // setter.
                            tempFile = cf
                            playPath = cf.absolutePath
                        } catch (e: Exception) {
                            Toast.makeText(this@VideoPlayerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                            finish(); return@launch
                        }
                    } else if (videoFile.name.contains(".")) {
                        // Among files with an extension other than .m4v, only .mp4 and .mov play
                        // directly. Any other extension goes through download and decrypt.
                        val extOk = videoFile.name.endsWith(".mp4") || videoFile.name.endsWith(".mov")
                        if (extOk) {
                            playPath = videoFile.absolutePath
                        } else {
                            try {
                                val decrypted = downloadAndDecryptCloud()
                                val cf = File(cacheDir, "video_${System.currentTimeMillis()}.mp4")
                                cf.writeBytes(decrypted)
                                decrypted.fill(0)
                                tempFile = cf
                                playPath = cf.absolutePath
                            } catch (e: Exception) {
                                Toast.makeText(this@VideoPlayerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                                finish(); return@launch
                            }
                        }
                    } else {
                        // A file name with no dot is treated as encrypted and is downloaded and
                        // decrypted.
                        try {
                            val decrypted = downloadAndDecryptCloud()
                            val cf = File(cacheDir, "video_${System.currentTimeMillis()}.mp4")
                            cf.writeBytes(decrypted)
                            decrypted.fill(0)
                            tempFile = cf
                            playPath = cf.absolutePath
                        } catch (e: Exception) {
                            Toast.makeText(this@VideoPlayerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                            finish(); return@launch
                        }
                    }
                } else {
                    // When folderPath is not a directory in folder mode, the item is always
                    // downloaded and decrypted.
                    try {
                        val decrypted = downloadAndDecryptCloud()
                        val cf = File(cacheDir, "video_${System.currentTimeMillis()}.m4v")
                        cf.writeBytes(decrypted)
                        decrypted.fill(0)
                        tempFile = cf
                        playPath = cf.absolutePath
                    } catch (e: Exception) {
                        Toast.makeText(this@VideoPlayerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        finish(); return@launch
                    }
                }
            } else {
                val dir = File(folderPath)
                if (dir.isDirectory) {
                    // Single-folder mode prefers plain .mp4 and plays any found file directly,
                    // but .m4v, the encrypted marker, is fetched from the cloud and decrypted.
                    val videoFile = dir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".mp4") }
                        ?: dir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".m4v") }
                        ?: dir.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".mov") }
                        ?: dir.listFiles()?.firstOrNull { it.isFile && !it.name.contains("meta") }
                    // A null videoFile also falls through to the download and decrypt path.
                    if (videoFile != null && !videoFile.name.endsWith(".m4v")) {
                        playPath = videoFile.absolutePath
                    } else {
                        try {
                            val decrypted = downloadAndDecryptCloud()
                            val cf = File(cacheDir, "video_${System.currentTimeMillis()}.mp4")
                            cf.writeBytes(decrypted)
                            decrypted.fill(0)
                            tempFile = cf
                            playPath = cf.absolutePath
                        } catch (e: Exception) {
                            Toast.makeText(this@VideoPlayerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                            finish(); return@launch
                        }
                    }
                } else if (folderPath.endsWith(".m4v")) {
                    try {
                        val decrypted = downloadAndDecryptCloud()
                        val cf = File(cacheDir, "video_${System.currentTimeMillis()}.m4v")
                        cf.writeBytes(decrypted)
                        decrypted.fill(0)
                        tempFile = cf
                        playPath = cf.absolutePath
                    } catch (e: Exception) {
                        Toast.makeText(this@VideoPlayerActivity, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        finish(); return@launch
                    }
                } else {
                    // Any other non-directory path is given to MediaPlayer unchanged.
                    playPath = folderPath
                }
            }

            try {
                // A playback started before this one (an earlier tap) is released, not left playing.
                player?.release()
                player = MediaPlayer().apply {
                    setDisplay(holder)
                    setDataSource(playPath)
                    // prepare() blocks the calling thread, and lifecycleScope runs this block on
                    // the main thread.
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                // A setDataSource, prepare or start failure hides the spinner and closes the
                // activity.
                Toast.makeText(this@VideoPlayerActivity,
                    "Cannot play video: ${e.message}", Toast.LENGTH_SHORT).show()
                binding.progress.visibility = View.GONE
                finish()
            }
        }
    }

}
