package com.braritia.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.core.DelegatingHolder
import app.media.NavigationClickListener
import app.media.ResultHandler
import app.media.ThumbnailWarmUp
import com.braritia.AtalaiApplication
import com.braritia.databinding.ActivityMainBinding
import com.braritia.streaming.PushService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * The hub LoginActivity opens: Watch, Recordings, Go Live and Account. It asks for the camera and
 * microphone once, and warms the thumbnail cache of the recordings list in the background.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        const val MODE_NONE = 0
    }

    lateinit var binding: ActivityMainBinding
    lateinit var keyManager: DelegatingHolder

    /** Registered at construction, as registerForActivityResult requires. */
    @Suppress("UNCHECKED_CAST")
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ResultHandler(0, this) as ActivityResultCallback<Map<String, Boolean>>
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The key manager is the application's single instance, shared with every screen rather
        // than made per activity.
        keyManager = (application as AtalaiApplication).keyManager

        binding.watchButton.setOnClickListener(NavigationClickListener(this, 0))
        binding.recordingsButton.setOnClickListener(NavigationClickListener(this, 1))
        binding.goLiveButton.setOnClickListener(NavigationClickListener(this, 2))
        binding.accountButton.setOnClickListener(NavigationClickListener(this, 3))

        // Signed in from here on: the alert listener runs until the session ends (Sessions.signOut).
        ContextCompat.startForegroundService(this, Intent(this, PushService::class.java))

        // This runs on every onCreate. Permissions that are already granted come back in the
        // result without a dialog.
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))

        // The same recordings root as Go Live writes to: Movies/<account_id>.
        val accountId = getSharedPreferences("auth", MODE_PRIVATE).getString("account_id", "") ?: ""
        // If external storage is unavailable, the path falls back to internal files, and
        // recordings are then looked for there.
        val recDir = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: filesDir, accountId)
        // The warm-up runs on the IO dispatcher, off the main thread, and is cancelled with the
        // activity.
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(Dispatchers.IO, block = ThumbnailWarmUp(recDir, this, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Called by ResultHandler once the camera and the microphone are both granted. */
    fun startCamera() {
        binding.cameraStatusText.text = "Camera and microphone ready"
    }
}
