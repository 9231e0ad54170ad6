/*
 * Loads the account on the IO dispatcher, brings the cached "premium" flag in line with the
 * server's answer and then shows or hides the premium-until label on the AccountActivity binding.
 * The two launch-block classes wrap this refresh and a cloud-provider refresh so that callers can
 * pass them to launch.
 */
package app.media

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import app.api.BillingApiClient
import app.camera.recording.NotificationUtils
import com.braritia.ui.AccountActivity
import app.api.AccountInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

internal suspend fun accountRefreshCoroutine(
    preferences: SharedPreferences,
    activity: AccountActivity,
    repository: BillingApiClient,
    token: String,
) {
    // If the fetch fails, the error is logged and the function returns, so neither the stored
    // preferences nor the label change.
    val info = try {
        withContext(Dispatchers.IO, FetchAccountInfo(repository, preferences, token, null) as suspend CoroutineScope.() -> AccountInfo)
    } catch (e: Exception) {
        Log.e("AccountAct", "me() failed: ${e.message}", e)
        return
    }
    val cached = preferences.getBoolean("premium", false)
    val fromApi = info.premium
    var until = info.premiumUntil
    Log.d("AccountAct", "me() -> premium=$fromApi until=$until")
    // When the cached flag differs from the server's value, the new value is saved and the
    // activity is recreated. The early return leaves the label alone, because recreate rebuilds
    // the views.
    if (cached != fromApi) {
        preferences.edit().putBoolean("premium", fromApi).apply()
        Log.d("AccountAct", "premium flag updated: $cached -> $fromApi")
        activity.recreate()
        return
    }
    if (fromApi && until != null) {
        // The raw server string is stored before parsing, so the preference keeps the unformatted
        // value even when the display text is reformatted.
        preferences.edit().putString("premium_until", until).apply()
        try {
            val parsed = OffsetDateTime.parse(until).toInstant()
            val formatted = LocalDate.ofInstant(parsed, ZoneId.systemDefault())
            until = formatted.format(NotificationUtils.dateFormatter())
        } catch (e: Exception) {
            // On a parse failure, `until` still holds the raw string, and the label shows that
            // string unchanged.
            Log.w("AccountAct", "date parse failed for '$until': ${e.message}")
        }
        activity.binding.premiumUntilText.text = "valid until $until"
        activity.binding.premiumUntilText.visibility = View.VISIBLE
    } else {
        // If the account is not premium, or the server sends no end date, the stored date is
        // cleared and the label is hidden.
        preferences.edit().remove("premium_until").apply()
        activity.binding.premiumUntilText.visibility = View.GONE
    }
}

/**
 * The /me refresh run from AccountActivity.onResume as a launch block. The last constructor
 * argument is the completion slot of the block form; launch supplies its own.
 */
class PremiumRefreshCoroutine(
    private val preferences: SharedPreferences,
    private val activity: AccountActivity,
    private val repository: BillingApiClient,
    private val token: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        accountRefreshCoroutine(preferences, activity, repository, token)
}

/**
 * Refreshes the premium cloud section once the saved provider has been loaded off the main thread
 * (reading the encrypted provider settings is slow).
 */
class AccountRefreshCoroutine(
    private val activity: AccountActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The provider must be loaded on the IO dispatcher before the UI refresh, which then runs
        // back on the caller's context.
        withContext(Dispatchers.IO) { activity.cloudRepository.ensureProvider() }
        activity.refreshCloudBackupUi()
    }
}
