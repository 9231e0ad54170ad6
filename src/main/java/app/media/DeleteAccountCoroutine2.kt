/*
 * Deletes the account through DeleteAccountCoroutine on the IO dispatcher. On success it clears
 * the saved session and restarts at LoginActivity. On failure it shows a toast and leaves the user
 * on the account screen.
 */
package app.media

import android.content.Intent
import android.content.SharedPreferences
import com.braritia.ui.AccountActivity
import com.braritia.ui.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal suspend fun deleteAccountCoroutine2(activity: AccountActivity, preferences: SharedPreferences, token: String) {
    // The boolean result decides the path. With false, nothing local is cleared, so the user can
    // try again.
    val ok = withContext(Dispatchers.IO, DeleteAccountCoroutine(activity, preferences, token, null) as suspend CoroutineScope.() -> Boolean)
    if (!ok) {
        activity.showToast("Couldn't delete account. Try again.")
        return
    }
    LoginActivity.clearSession(activity)
    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to the
    // account screen of the deleted account.
    activity.startActivity(
        Intent(activity, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
    )
    activity.showToast("Account deleted")
}

/** The delete-account confirmation's launch block (MultiActionClickListener action 0). */
class DeleteAccountTask(
    private val activity: AccountActivity,
    private val preferences: SharedPreferences,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = deleteAccountCoroutine2(activity, preferences, token)
}
