/*
 * Uploads the file to the cloud repository by its name only, not its path; any Throwable is caught
 * and dropped.
 */
package app.media

import app.cloud.CloudRepository
import java.io.File

class FileUploadTask(val uploader: CloudRepository, val file: File) {
    suspend fun run() {
        try {
            val name = file.name
            uploader.upload(name)
        } catch (th: Throwable) {
            // failures are ignored
        }
    }
}
