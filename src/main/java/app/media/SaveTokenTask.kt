/*
 * Refreshes the session with the given token on the IO dispatcher and stores the returned tokens
 * and premium flag in preferences. When premium is true it also turns hd_enabled on; when it is
 * false, any existing hd_enabled value is left alone. On success the screen closes with result -1
 * (RESULT_OK). On an exception it stays open and shows the error.
 */
package app.media

import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import app.api.TokenPair
import com.braritia.ui.GoPremiumActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveTokenTask(val preferences: SharedPreferences, val activity: GoPremiumActivity, val token: String, @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val obj = withContext(Dispatchers.IO) {
                refreshToken(activity, token) }
                as TokenPair
            val pair = obj
            val edit = preferences.edit()
            val editPutBoolean = edit.putString("access_token", pair.accessToken).putString("refresh_token", pair.refreshToken).putBoolean("premium", pair.premium)
            if (pair.premium) {
                editPutBoolean.putBoolean("hd_enabled", true)
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the getBoolean on the next line already sees the new value.
            editPutBoolean.apply()
            Log.d("GoPremium", "premium=" + pair.premium + " hd_enabled=" + preferences.getBoolean("hd_enabled", false))
            Toast.makeText(activity, "Welcome to Premium!", 0).show()
            activity.setResult(-1)
            activity.finish()
        } catch (e: Exception) {
            activity.showError("Token refresh failed: " + e.message)
        }
    }
}
