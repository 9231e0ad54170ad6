package app.media

import com.braritia.AtalaiApplication
import com.braritia.ui.VideoPlayerActivity
import app.core.DelegatingHolder
import app.kem.AesKeyWrap
import app.kem.HybridKem
import java.io.File

class LoadVideoBytesTask(val activity: VideoPlayerActivity, val forceDownload: Boolean) {
    suspend fun run(): ByteArray {
        // Without forceDownload the bytes come from folderPath using the application's keyManager;
        // otherwise they are fetched afresh.
        return if (!forceDownload) {
            val s = activity.folderPath
            val application = activity.application as AtalaiApplication
            decryptVideoFolder(s, application.keyManager)
        } else {
            VideoPlayerActivity.fetchVideoBytes(activity)
        }
    }
}

/**
 * Reads and decrypts a local recording folder's video.atl: the stored private key opens kem.bin,
 * whose secret unwraps the content key in cek.bin. A wrong key or a changed file throws.
 */
fun decryptVideoFolder(path: String, keyManager: DelegatingHolder): ByteArray {
    val shared = HybridKem.decapsulate(keyManager.loadPrivateKey(), keyManager.loadPublicKey(), File(path, "kem.bin").readBytes())
    val cek = AesKeyWrap.unwrap(File(path, "cek.bin").readBytes(), shared)
    shared.fill(0)
    try {
        return AesKeyWrap.decrypt(cek, File(path, "video.atl").readBytes())
    } finally {
        cek.fill(0)
    }
}
