package app.media

import com.braritia.ui.AccountActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccountActivity.exportKeyAction(pwd: CharArray, progress: g.h) {
    try {
        val keyBytes = withContext(Dispatchers.IO) { PasswordEncryptCoroutine(this@exportKeyAction, pwd) }
        // The password is zeroed on both the success and failure paths, as soon as it is no longer
        // needed.
        pwd.fill('\u0000')
        progress.dismiss()
        shareKeyBackup(keyBytes)
    } catch (e: Exception) {
        pwd.fill('\u0000')
        progress.dismiss()
        // The failure message includes the exception's message, which may be null.
        showMessage("Key export failed: ${e.message}")
    }
}
