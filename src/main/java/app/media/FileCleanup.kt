package app.media

import java.io.File

class FileCleanup(
    private val owner: GoLiveViewModel,
    private val file: File,
) {
    suspend operator fun invoke() {
        // Passing a null callback means no completion or failure is reported.
        owner.encryptAndUpload(file, callback = null)
    }
}
