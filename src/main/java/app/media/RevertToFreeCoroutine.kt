/*
 * Moves an account back to the free tier: it runs the RevokeToken block, refreshes the token pair,
 * stores the new tokens and premium flag, and reports the outcome with a toast. AccountRequestTask
 * wraps this call as a suspend function taking a CoroutineScope, so it can be passed as a
 * coroutine block.
 */
package app.media

import android.content.SharedPreferences
import app.api.BillingApiClient
import app.api.CommonUtils
import app.api.TokenPair
import com.braritia.ui.AccountActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun revertToFreeCoroutine(
    prefs: SharedPreferences,
    activity: AccountActivity,
    tokenService: BillingApiClient,
    accessToken: String,
    refreshToken: String
) {
    try {
        // The revoke call runs before the refresh; any exception from either lands in the catch,
        // so preferences stay unchanged.
        withContext(Dispatchers.IO, RevokeToken(tokenService, accessToken, null) as suspend CoroutineScope.() -> Any?)
        // Despite its name, revoked holds the pair returned by the refresh; if the result is
        // another type, the cast throws and the catch below shows the failure toast.
        val revoked = withContext(Dispatchers.IO) { tokenService.refreshTokensUnchecked(refreshToken) as TokenPair }
        // apply updates the in-memory preferences at once and writes to disk later, so they
        // already hold the new values when recreate runs.
        prefs.edit()
            .putString("access_token", revoked.accessToken)
            .putString("refresh_token", revoked.refreshToken)
            .putBoolean("premium", revoked.premium)
            .apply()
        activity.showToast("Reverted to free")
        // recreate rebuilds the activity after the preferences have changed.
        activity.recreate()
    } catch (ex: Exception) {
        activity.showToast(CommonUtils.concat2("Revert failed: ", ex.message))
    }
}

/** The "Revert to Free?" dialog's launch block (AccountActionListener mode 0). */
class AccountRequestTask(
    private val prefs: SharedPreferences,
    private val activity: AccountActivity,
    private val tokenService: BillingApiClient,
    private val accessToken: String,
    private val refreshToken: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is ignored; the work runs in whichever coroutine invokes this.
     */
    override suspend fun invoke(scope: CoroutineScope) =
        revertToFreeCoroutine(prefs, activity, tokenService, accessToken, refreshToken)
}
