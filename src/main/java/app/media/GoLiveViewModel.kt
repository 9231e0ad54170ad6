/*
 * Holds the state of one live camera session: a random session key and ID, quality settings read
 * from the "auth" preferences, a P2P server started on a free local port during construction, and
 * an IO coroutine scope. encryptAndUpload turns a finished recording into an encrypted folder
 * (video, wrapped key, KEM ciphertext, metadata, optional thumbnail) under the account's output
 * directory, and uploads it only for premium users when the repository is available. onCleared
 * stops the streamer, the encoder and the server, zeroes the session key and cancels the scope.
 */
package app.media

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.braritia.AtalaiApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.CancellationException
import app.camera.recording.CameraEncoder
import app.camera.recording.WebRtcBroadcaster
import app.camera.recording.P2pServer
import app.kem.HybridKem
import app.kem.AesKeyWrap
import app.kem.ThumbCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class GoLiveViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * 32 random bytes handed to the P2P server; zeroed in onCleared.
     */
    @JvmField val sessionKey: ByteArray = ByteArray(32).also { AesKeyWrap.random.nextBytes(it) }
    /**
     * The first 16 hex characters of a random UUID with its dashes removed; written into each
     * meta.txt so recordings from one session can be grouped.
     */
    private val sessionId: String = UUID.randomUUID().toString().replace("-", "").take(16)

    @JvmField var proxy: CameraEncoder? = null
    @JvmField var streamer: WebRtcBroadcaster? = null
    var liveSession: LiveSession? = null
    /** The broadcaster's viewer-count callback, set by GoLiveActivity ("N viewers"). */
    @JvmField var pendingJob: ActivityCallback? = null
    @JvmField val prefs: SharedPreferences = getApplication<Application>().getSharedPreferences("auth", Context.MODE_PRIVATE)
    /**
     * HD needs the premium flag, and then defaults to on unless hd_enabled is explicitly false.
     */
    @JvmField val hdEnabled = prefs.getBoolean("premium", false) && prefs.getBoolean("hd_enabled", true)

    private val accountId = prefs.getString("account_id", "") ?: "default"

    @JvmField val videoWidth  = if (hdEnabled) 1280 else 640
    @JvmField val videoHeight = if (hdEnabled) 720  else 360
    val qualityLabel = if (hdEnabled) "HD  1280×720  4 Mbps" else "SD  640×360  1.5 Mbps"

    @JvmField val localServer: P2pServer = run {
        val isPremium = prefs.getBoolean("premium", false)
        // Premium sessions allow up to 3 peers and others allow 1.
        val maxPeers = if (isPremium) 3 else 1
        // Grab a free local port by briefly binding to port 0
        val port = ServerSocket(0).use { it.localPort }
        P2pServer(sessionKey, port, videoWidth, videoHeight, maxPeers)
            .also { srv ->
                if (srv.serverThread != null) {
                    throw IllegalStateException(P2pServer::class.java.name + " can only be started once.")
                }
                // A non-daemon thread, so the server keeps running until stop is called in
                // onCleared.
                Thread(srv).also { it.isDaemon = false }.start()
            }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the others; the whole scope is
     * cancelled in onCleared.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The alert path's name for [outputDir]. */
    fun getOutputDir(): File = outputDir()

    /** The Go Live screen's name for [proxy]. */
    val encoder: CameraEncoder? get() = proxy

    /**
     * Falls back to internal storage when external storage is unavailable, and gives each account
     * its own subfolder, created if missing.
     */
    fun outputDir(): File {
        val movies = getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
            ?: getApplication<Application>().filesDir
        return File(movies, accountId).also { it.mkdirs() }
    }

    /**
     * Draws a fresh content key, encapsulates against the stored public key and wraps the content
     * key with the resulting shared secret, so only the KEM ciphertext and the wrapped key are
     * persisted. onResult receives true only when the repository upload succeeded; any failure
     * other than cancellation reports false.
     */
    suspend fun encryptAndUpload(file: File, onResult: ((Boolean) -> Unit)?) {
        val app = getApplication<Application>() as AtalaiApplication
        val repo = app.cloudRepository
        val metadata = app.keyManager

        val premium = prefs.getBoolean("premium", false)
        var uploaded = false
        try {
            val contentKey = ByteArray(32).also { AesKeyWrap.random.nextBytes(it) }
            val pubHybrid = metadata.loadPublicKey()
            val (kemCt, sharedSecret) = HybridKem.encapsulate(pubHybrid)
            val wrappedKey = AesKeyWrap.wrap(contentKey, sharedSecret)

            // A temporary encrypted copy beside the source, which is deleted once it has been
            // copied into the output folder.
            val tmpEnc = File(file.parentFile, file.nameWithoutExtension + ".atl")
            val digest = FileInputStream(file).use { fis ->
                FileOutputStream(tmpEnc).use { fos ->
                    AesKeyWrap.encryptStream(contentKey, fis, fos)
                }
            }
            val sizeBytes = tmpEnc.length()
            val type  = if (file.name.contains("motion")) "MOTION" else "LIVE"
            val quality = if (hdEnabled) "HD" else "SD"

            // Each digest byte becomes two lowercase hex digits, and the result names the output
            // folder.
            val shortId = digest.joinToString("") { "%02x".format(it) }
            val folder  = File(outputDir(), shortId)
            folder.mkdirs()

            // The folder layout is video.atl, kem.bin, cek.bin, meta.txt and, when a frame could
            // be read, thumb.atl.
            tmpEnc.copyTo(File(folder, "video.atl"))
            File(folder, "kem.bin").writeBytes(kemCt)
            File(folder, "cek.bin").writeBytes(wrappedKey)
            File(folder, "meta.txt").writeText(
                "type=$type\nsize=$sizeBytes\nquality=$quality\nsession=$sessionId")

            // Thumbnail failures are logged but do not abort the upload
            runCatching {
                android.media.MediaMetadataRetriever().use { mmr ->
                    mmr.setDataSource(file.absolutePath)
                    val durationMs = mmr.extractMetadata(
                        android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
                    )?.toLongOrNull() ?: 0L
                    val rotation = mmr.extractMetadata(
                        android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
                    )?.toIntOrNull() ?: 0
                    // The thumbnail is taken at a tenth of the duration, but no earlier than 0.5
                    // s: 3000 ms gives 300,000 µs, which is raised to 500,000; 60,000 ms gives
                    // 6,000,000 µs.
                    val thumbUs = if (durationMs * 1000L / 10 < 500_000L) 500_000L
                    else durationMs * 1000L / 10
                    var bmp = mmr.getFrameAtTime(thumbUs, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        ?: mmr.getFrameAtTime(-1, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    // Rotates the frame by the stored rotation so the thumbnail appears upright.
                    if (rotation != 0 && bmp != null) {
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height,
                            Matrix().apply { postRotate(rotation.toFloat()) }, true)
                    }
                    if (bmp != null) {
                        // JPEG at quality 80, encrypted with the same content key as the video, so
                        // one wrapped key opens both.
                        val thumbJpeg = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
                        val thumbEnc  = ByteArrayOutputStream(thumbJpeg.size + 64)
                        AesKeyWrap.encryptStream(contentKey, thumbJpeg.inputStream(), thumbEnc)
                        File(folder, "thumb.atl").writeBytes(thumbEnc.toByteArray())
                        ThumbCache.put(folder.absolutePath, bmp)
                    }
                }
            }.exceptionOrNull()?.let { Log.e("GoLiveViewModel", "thumbnail failed", it) }

            // Zeroes the key material and removes both plaintext and temporary files before the
            // upload begins.
            contentKey.fill(0)
            sharedSecret.fill(0)
            tmpEnc.delete()
            file.delete()

            if (premium && repo.isAvailable)
                // NonCancellable lets a started upload finish even if the calling coroutine is
                // cancelled.
                uploaded = withContext(NonCancellable) { repo.upload(folder) }

            if (!uploaded) repo.updateAccount(accountId, premium)
            onResult?.invoke(uploaded)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("GoLiveViewModel", "encryptAndUpload failed", e)
            onResult?.invoke(false)
        }
    }

    /**
     * Stops the producers before the server, then zeroes the key and cancels any coroutines still
     * running in scope; errors from stopping the server are ignored.
     */
    override fun onCleared() {
        streamer?.stop()
        proxy?.stopAll()
        try { localServer.stop("") } catch (_: Exception) {}
        sessionKey.fill(0)
        scope.coroutineContext[Job]?.cancel()
    }
}
