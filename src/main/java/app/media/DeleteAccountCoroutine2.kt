package app.media

import android.content.Intent
import android.content.SharedPreferences
import com.braritia.ui.AccountActivity
import com.braritia.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun deleteAccountCoroutine2(activity: AccountActivity, preferences: SharedPreferences, token: String) {
    // On failure the session stays in place and the user stays on this screen.
    val ok = withContext(Dispatchers.IO) { DeleteAccountRequestCoroutine(activity, preferences, token) }
    if (!ok) {
        activity.showToast("Couldn't delete account. Try again.")
        return
    }
    // The session is cleared before LoginActivity starts; CLEAR_TASK drops this activity from the
    // back stack.
    LoginActivity.clearSession(activity)
    activity.startActivity(
        Intent(activity, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
    )
    activity.showToast("Account deleted")
}
