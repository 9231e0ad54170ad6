package com.braritia.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.LiveRoom
import app.camera.recording.LazyProvider
import app.camera.recording.WebRtcViewer
import app.media.LiveChannelAdapter
import app.media.WatchClickListener
import app.media.WatchInsetsListener
import app.media.WatchStatusRunnable
import app.media.WatchTouchListener
import app.media.liveListCoroutine
import app.media.watchStreamCoroutine
import com.braritia.databinding.WatchBinding
import kotlinx.coroutines.launch

/**
 * The live viewer: lists the account's live rooms, opens one in a WebRTC viewer with push-to-talk,
 * and goes back to the list when the viewer is closed.
 */
class WatchActivity : AppCompatActivity() {

    companion object {
        const val FLAG_NONE = 0
        const val MODE_NONE = 0
        const val DEFAULT_MODE = 0
        const val DEFAULT_STATE = 0

        /** The viewer's error line, shown in the status label. */
        @JvmStatic
        fun showError(activity: WatchActivity, text: String) {
            // Errors go to the status label as not-live (white), not to a toast.
            activity.setStatus(text, false)
        }

        /** A viewer event such as "Live ended", shown in the status label. */
        @JvmStatic
        fun showMessage(activity: WatchActivity, text: String) {
            // Shown the same way as errors: white, in the status label.
            activity.setStatus(text, false)
        }
    }

    lateinit var binding: WatchBinding
    lateinit var adapter: LiveChannelAdapter
    @JvmField var viewer: WebRtcViewer? = null
    @JvmField var watching = false
    @JvmField val liveRooms: MutableList<LiveRoom> = ArrayList()
    /**
     * Registered in a field initializer because launchers must exist before the activity is
     * started.
     */
    @JvmField val micPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), WatchInsetsListener(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content draws under the system bars, so each bar below pads itself: toolbars on top
        // by the status bar, the talk area on the bottom by the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = WatchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.roomListToolbar.setNavigationOnClickListener(WatchClickListener(this, 0))
        binding.viewerToolbar.setNavigationOnClickListener(WatchClickListener(this, 1))
        ViewCompat.setOnApplyWindowInsetsListener(binding.roomListToolbar) { v, insets ->
            v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.viewerToolbar, WatchInsetsListener(this))
        ViewCompat.setOnApplyWindowInsetsListener(binding.talkLayout) { v, insets ->
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        }

        adapter = LiveChannelAdapter(this)
        binding.roomList.layoutManager = LinearLayoutManager(this)
        binding.roomList.adapter = adapter
        binding.talkButton.setOnTouchListener(WatchTouchListener(0, this))
        showRoomList()
    }

    override fun onDestroy() {
        // The viewer is closed together with the screen; nulling it keeps a later call from
        // closing it twice.
        viewer?.close()
        viewer = null
        super.onDestroy()
    }

    private fun accessToken(): String =
        getSharedPreferences("auth", MODE_PRIVATE).getString("access_token", null) ?: ""

    /** Reloads the live rooms of the account (GET /stream/rooms/live). */
    fun showRoomList() {
        lifecycleScope.launch { liveListCoroutine(this@WatchActivity, accessToken()) }
    }

    /** Opens the viewer on a room: TURN, then the WebRTC viewer through the signalling relay. */
    fun openRoom(roomId: String, accountId: String) {
        binding.roomListLayout.visibility = View.GONE
        binding.viewerLayout.visibility = View.VISIBLE
        binding.viewerToolbar.visibility = View.VISIBLE
        binding.viewerToolbar.title = accountId
        binding.talkLayout.visibility = View.VISIBLE
        // Every opened room starts with the talk button showing its idle label.
        binding.talkButton.text = "Hold to Talk"
        setStatus("Connecting…", false)
        // Set before the stream coroutine starts, so the screen counts as watching while it
        // connects.
        watching = true
        lifecycleScope.launch { watchStreamCoroutine(roomId, accessToken(), this@WatchActivity, true, accountId) }
    }

    /** The status label over the video; live colours it as streaming. */
    fun setStatus(text: String, live: Boolean) {
        binding.statusText.text = text
        binding.statusText.setTextColor(if (live) Color.parseColor("#4CAF50") else Color.WHITE)
    }

    fun showMessage(text: String, long: Boolean) {
        Toast.makeText(this, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun onError(message: String) {
        // run() is called directly, so it executes on the caller's thread.
        WatchStatusRunnable(this, message, 0).run()
    }

    /** Called by the viewer when the broadcast ends: "Live ended" on the UI thread. */
    fun liveEndedListener(): LazyProvider = LazyProvider(1, this)
}
