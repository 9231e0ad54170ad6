/*
 * Registers on the IO dispatcher, saves the new session and opens the main screen.
 */
package app.media

import app.api.TokenPair
import com.braritia.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun registerCoroutine(activity: LoginActivity, username: String, password: String) {
    try {
        val tokens = withContext(Dispatchers.IO, RegisterCoroutine2(username, password, null) as suspend CoroutineScope.() -> TokenPair)
        // The premium flag is saved as false for a new account.
        LoginActivity.saveSession(activity, username, tokens.accessToken, tokens.refreshToken, false)
        activity.openMainActivity()
    } catch (e: Exception) {
        // The exception's own message is shown. A generic text is used only when that message is
        // null.
        activity.showError(e.message ?: "Registration failed")
    } finally {
        activity.setLoading(false)
    }
}
