/*
 * Loads a folder's thumbnail for the video list. An encrypted thumb.atl is decrypted through
 * hybrid KEM decapsulation and AES key unwrap; otherwise a plain thumb.jpg is decoded.
 * Successfully decrypted bitmaps go into ThumbCache, keyed by the folder's absolute path.
 * thumbLoadCoroutine logs the result and hands it to the holder on the main dispatcher, while
 * decryptFrame does the same work and returns the bitmap.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.core.DelegatingHolder
import app.kem.AesKeyWrap
import app.kem.HybridKem
import app.kem.ThumbCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun thumbLoadCoroutine(
    dir: File, keyManager: DelegatingHolder, holder: app.media.ItemViewHolder, position: Int
) {
    val atlFile = File(dir, "thumb.atl")
    val jpgFile = File(dir, "thumb.jpg")
    // thumb.atl takes precedence, and a failed decrypt yields null rather than falling back to
    // thumb.jpg.
    val bitmap: Bitmap? = if (atlFile.exists()) {
        Log.d("VideoList", "  async decrypting thumb.atl for " + dir.name)
        runCatching {
            // Recover the shared secret from kem.bin, then unwrap the content key from cek.bin
            val sharedSecret = HybridKem.decapsulate(
                keyManager.loadPrivateKey(), keyManager.loadPublicKey(), File(dir, "kem.bin").readBytes()
            )
            val cek = AesKeyWrap.unwrap(File(dir, "cek.bin").readBytes(), sharedSecret)
            // The shared secret is zeroed as soon as it has been used to unwrap the CEK.
            sharedSecret.fill(0)
            val plain = try {
                AesKeyWrap.decrypt(cek, atlFile.readBytes())
            } finally {
                // finally clears the CEK even when decryption throws.
                cek.fill(0)
            }
            val decoded = BitmapFactory.decodeByteArray(plain, 0, plain.size)
            // decodeByteArray returns null for bytes that are not an image; such results are not
            // cached and reach the holder as null.
            if (decoded != null) {
                ThumbCache.put(dir.absolutePath, decoded)
            }
            decoded
        }.onFailure { e ->
            Log.e("VideoList", "  async decrypt failed for " + dir.name, e)
        }.getOrNull()
    } else if (jpgFile.exists()) {
        Log.d("VideoList", "  async loading thumb.jpg for " + dir.name)
        runCatching {
            BitmapFactory.decodeFile(jpgFile.absolutePath)
        }.getOrNull()
    } else {
        null
    }
    Log.d(
        "VideoList",
        "  async result=" + (if (bitmap != null) "${bitmap.width}x${bitmap.height}" else "null") +
            " for " + dir.name
    )
    // showThumbnail receives the position captured at launch, and null when no thumbnail could be
    // read.
    withContext(Dispatchers.Main) {
        holder.showThumbnail(position, bitmap)
    }
}

/**
 * The list's thumbnail of an encrypted folder: thumb.atl decrypted with the stored private key
 * (and cached like above), else the legacy thumb.jpg; null when neither can be read.
 */
internal fun decryptFrame(dir: File, keyManager: DelegatingHolder): Bitmap? = runCatching {
    val atlFile = File(dir, "thumb.atl")
    // decodeFile returns null when thumb.jpg is missing or unreadable, so no separate existence
    // check is needed here.
    if (!atlFile.exists()) return@runCatching BitmapFactory.decodeFile(File(dir, "thumb.jpg").absolutePath)
    val sharedSecret = HybridKem.decapsulate(
        keyManager.loadPrivateKey(), keyManager.loadPublicKey(), File(dir, "kem.bin").readBytes()
    )
    val cek = AesKeyWrap.unwrap(File(dir, "cek.bin").readBytes(), sharedSecret)
    sharedSecret.fill(0)
    val plain = try { AesKeyWrap.decrypt(cek, atlFile.readBytes()) } finally { cek.fill(0) }
    BitmapFactory.decodeByteArray(plain, 0, plain.size)?.also { ThumbCache.put(dir.absolutePath, it) }
}.onFailure { Log.e("VideoList", "  decrypt failed for " + dir.name, it) }.getOrNull()
