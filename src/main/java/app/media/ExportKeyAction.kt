/*
 * Builds an encrypted key backup and hands it to AccountActivity.shareKeyBackup. Encryption runs
 * on the IO dispatcher, then the password is wiped and the progress dialog closed. ExportKeyAction
 * wraps the call as a suspend lambda so a coroutine launcher can run it.
 */
package app.media

import androidx.appcompat.app.AlertDialog
import com.braritia.ui.AccountActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccountActivity.exportKeyAction(pwd: CharArray, progress: AlertDialog) {
    try {
        val keyBytes = withContext(Dispatchers.IO) { passwordEncryptCoroutine(this@exportKeyAction, pwd) }
        // The password is zeroed on both the success and failure paths, so the chars do not stay
        // in memory whichever way the export ends.
        pwd.fill('\u0000')
        progress.dismiss()
        AccountActivity.shareKeyBackup(this, keyBytes)
    } catch (e: Exception) {
        pwd.fill('\u0000')
        progress.dismiss()
        showMessage("Key export failed: ${e.message}")
    }
}

/** Kind 0 of ActivityActionFunction launches this block once the backup password is confirmed. */
class ExportKeyAction(
    private val pwd: CharArray,
    private val progress: AlertDialog,
    private val activity: AccountActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope passed in is ignored, so the work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = activity.exportKeyAction(pwd, progress)
}
