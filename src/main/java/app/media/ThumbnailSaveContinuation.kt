/*
 * Invoking this object suspends while the saver encrypts and uploads the stored directory.
 */
package app.media

import java.io.File

class ThumbnailSaveContinuation(
    private val saver: GoLiveViewModel,
    private val dir: File,
    private val callback: PasswordCallback,
) {
    suspend operator fun invoke() {
        saver.encryptAndUpload(dir, callback)
    }
}
