/*
 * Hosts the going-live screen: it shows the camera preview on a TextureView, points the view
 * model's viewer callbacks at itself, asks for notification and audio permissions and a
 * battery-optimisation exemption, and keeps LiveStreamService running from onCreate until
 * onDestroy. The battery receiver is registered in onResume and removed in onPause.
 * updateRecordingButtons switches the record and back buttons between a recording state and an
 * idle state that caps recordings for non-premium accounts.
 */
package com.braritia.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.cloud.CloudRepository
import app.media.ActivityCallback
import app.media.BatteryReceiver
import app.media.GoLiveSurfaceListener
import app.media.PreviewTransformer
import app.media.RecordButtonClickListener
import com.braritia.AtalaiApplication
import com.braritia.R
import com.braritia.databinding.GoLiveBinding as ActivityGoLiveBinding
import com.braritia.streaming.LiveStreamService
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.media.GoLiveViewModel

/**
 * Single-camera going-live screen — live preview, start recording and go back to the main flow.
 */
class GoLiveActivity : AppCompatActivity() {
    /**
     * JvmField exposes both as static fields on GoLiveActivity for Java code; both hold 0.
     */
    companion object {
        /** The Java helpers read this constant before touching the activity (no flags). */
        @JvmField val FLAGS_NONE = 0
        @JvmField val FLAG_NONE = 0
    }

    val viewModel: GoLiveViewModel by viewModels()
    lateinit var binding: ActivityGoLiveBinding
    @JvmField var previewSurface: Surface? = null

    /**
     * Registered as fields because registration has to happen before the activity is started; the
     * results are not acted on here.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    private val audioPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * Wraps the TextureView's SurfaceTexture in a Surface and releases it when the texture goes
     * away; returning true lets the TextureView release the SurfaceTexture itself.
     */
    private val surfaceListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            previewSurface = Surface(surface)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            previewSurface?.release()
            previewSurface = null
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    /** Level, temperature and charging (BatteryReceiver kind 0). */
    private val batteryReceiver = BatteryReceiver(0, this)

    private val percentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Missing extras default to -1 and scale must be positive, which also rules out
            // division by zero; level 45 of scale 50 shows 90%, and integer division floors, so 7
            // of 9 shows 77%.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            if (level >= 0 && scale > 0) {
                binding.batteryText.text = "${level * 100 / scale}%"
            }
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @SuppressLint("BatteryLife")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityGoLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val vm = viewModel
        // One viewer-count callback for the broadcaster and the local server: "N viewers".
        val previewCallback = ActivityCallback(this, 1)
        // The activity-scoped view model outlives this activity across configuration changes, so
        // each onCreate swaps in a callback built on the current instance for the pending job, the
        // local server and the streamer if one exists.
        vm.pendingJob = previewCallback
        vm.localServer.listener = previewCallback
        vm.streamer?.listener = previewCallback

        binding.txtMode.text = vm.qualityLabel
        // Widths of 1280 and up, such as 1280x720, get the first colour; smaller ones, such as
        // 640x480, the second.
        binding.txtMode.setTextColor(if (vm.videoWidth >= 1280) Color.parseColor("#E94560") else Color.parseColor("#888899"))

        binding.textureView.surfaceTextureListener = GoLiveSurfaceListener(this)

        binding.saveButton.setOnClickListener(RecordButtonClickListener(this, 0))
        binding.recordButton.setOnClickListener(RecordButtonClickListener(this, 1))
        binding.backButton.visibility = View.VISIBLE
        binding.backButton.setOnClickListener(RecordButtonClickListener(this, 2))
        updateRecordingButtons()

        // POST_NOTIFICATIONS is a runtime permission only from API 33; a check result of 0 is
        // PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0
        ) {
            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            audioPermissionLauncher.launch("android.permission.RECORD_AUDIO")
        }

        val pm = getSystemService(PowerManager::class.java)!!
        // Asked on every onCreate, recreations included, until the app is exempt; the settings
        // action needs the package: URI to target this app.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            MaterialAlertDialogBuilder(this)
                .setTitle("Keep stream running?")
                .setMessage("Allow Braritia to run unrestricted in the background so your stream doesn't get killed when the screen turns off.")
                .setPositiveButton("Allow") { _, _ -> startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, "package:$packageName".toUri())) }
                .setNegativeButton("Not now", null)
                .show()
        }

        // The service has to go foreground soon after this call; onDestroy stops it, so a
        // recreated activity stops and then restarts it.
        startForegroundService(Intent(this, LiveStreamService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        stopService(Intent(this, LiveStreamService::class.java))
    }

    override fun onPause() {
        super.onPause()
        // The catch covers unregistering a receiver that is not currently registered.
        try { unregisterReceiver(batteryReceiver) } catch (_: IllegalArgumentException) {}
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state as soon
        // as it is registered, not only on the next change.
        registerReceiver(batteryReceiver, filter)
    }

    /**
     * What the encoder's callers pass is the camera facing: rotates and, for the front camera,
     * mirrors the preview (PreviewTransformer).
     */
    fun setPreviewVisible(isFront: Boolean) {
        // Posting runs the PreviewTransformer on the UI thread after work already queued on the
        // view.
        binding.textureView.post(PreviewTransformer(binding.textureView, this, isFront))
    }

    /** Fades the preview in or out without tearing down its SurfaceTexture. */
    fun setPreviewFaded(visible: Boolean) {
        // Posted to the UI queue so visibility changes apply in order
        val textureView = binding.textureView
        textureView.post {
            // Showing always applies, and cancelling a running animation keeps it from overwriting
            // the alpha set next; hiding only fades a view that is VISIBLE, and any other
            // visibility is left as it is.
            when {
                visible -> {
                    textureView.visibility = View.VISIBLE
                    textureView.animate().cancel()
                    textureView.alpha = 1f
                }
                textureView.visibility == View.VISIBLE -> {
                    // Transparent instead of hidden — SurfaceTexture keeps rendering, no black frame
                    textureView.animate().cancel()
                    textureView.alpha = 0f
                }
                else -> {} // already GONE
            }
        }
    }

    // ── Recording toggle ──────────────────────────────────────────────────────



    fun updateRecordingButtons() {
        // A non-null liveMuxer is treated as recording: the button offers stop and the back button
        // is disabled until recording ends.
        val enc = viewModel.encoder
        if (enc?.liveMuxer != null) {
            binding.recordButton.isEnabled = true
            binding.recordButton.text       = "\u23f9  Stop Recording"
            binding.recordButton.setStrokeColorResource(R.color.neutral_grey)
            binding.backButton.isEnabled    = false
        } else {
            binding.backButton.isEnabled    = true
            val prefs     = getSharedPreferences("auth", MODE_PRIVATE)
            val isPremium = prefs.getBoolean("premium", false)
            val accountId = prefs.getString("account_id", "") ?: "default"
            val repo      = (application as AtalaiApplication).getCloudRepository()
            // Non-premium accounts are capped at three recordings, so with 3 or more in the
            // directory the button is disabled and with 2 it stays enabled; premium, which
            // PushService writes on token refresh, lifts the cap, and a null recording directory
            // counts as under the limit through the == true check.
            val atLimit   = !isPremium && repo.recordingDir(accountId)?.let { dir ->
                CloudRepository.listRecordings(dir).size >= 3
            } == true
            binding.recordButton.isEnabled     = !atLimit
            binding.recordButton.setStrokeColorResource(R.color.auth_error)
            binding.recordButton.text = if (atLimit) "Recording limit reached" else "\u23fa  Start Recording"
        }
    }

}
