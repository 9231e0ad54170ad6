package app.media

import android.net.Uri
import com.braritia.ui.AccountActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The key backup import (ActionCallback kind 0, once the backup password is given): reads the file
 * the open-document picker returned and puts its keys back (keyRotationCoroutine). A wrong password
 * or a damaged file fails before anything is stored. The password is wiped afterwards.
 */
class RestoreBackupTask(
    private val activity: AccountActivity,
    private val password: CharArray,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The picked document is read on IO, off the main thread.
            val blob = withContext(Dispatchers.IO, ReadUriBytes(activity, uri, null) as suspend CoroutineScope.() -> ByteArray)
            // A wrong password or a damaged blob throws here, and the toast below reports it.
            withContext(Dispatchers.IO) { keyRotationCoroutine(activity, blob, password) }
            activity.showToast("Keys restored")
        } catch (e: Exception) {
            activity.showToast("Key import failed: ${e.message}")
        } finally {
            // In finally, so the password is wiped on success, on failure and on cancellation
            // alike.
            password.fill('\u0000')
        }
    }
}
