/*
 * Uploads one file through the repository when invoked as a suspending call.
 */
package app.media

import app.cloud.CloudRepository
import java.io.File

class FileLoader(
    private val repository: CloudRepository,
    private val file: File,
) {
    suspend operator fun invoke() = repository.uploadFile(file)
}
