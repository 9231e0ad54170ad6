/*
 * Exchanges the credentials for tokens on the IO dispatcher, saves the session and opens the main
 * screen.
 */
package app.media

import app.api.TokenPair
import com.braritia.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loginAttemptCoroutine(activity: LoginActivity, username: String, password: String) {
    try {
        val tokens = withContext(Dispatchers.IO, LoginRequestLambda(username, password, null) as suspend CoroutineScope.() -> TokenPair)
        LoginActivity.saveSession(activity, username, tokens.accessToken, tokens.refreshToken, tokens.premium)
        activity.openMainActivity()
    } catch (e: Exception) {
        // Any failure shows the same fixed message, whatever the cause.
        activity.showError("Invalid account ID or password")
    } finally {
        // Loading is turned off in both the success and the failure path.
        activity.setLoading(false)
    }
}
