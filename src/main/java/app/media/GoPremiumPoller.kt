/*
 * Polls one invoice's payment status every five seconds and updates the GoPremiumActivity screen
 * until the invoice reaches a final state. invoke ignores its scope and calls poll, which loops in
 * its own coroutineScope: each round reads the token, fetches the status on Dispatchers.IO and
 * passes it to handleStatus.
 */
package app.media

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import app.api.Invoice
import app.api.InvoiceStatus
import com.braritia.ui.GoPremiumActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class GoPremiumPoller(
    private val preferences: SharedPreferences,
    private val activity: GoPremiumActivity,
    private val request: Invoice,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = poll()

    suspend fun poll() = coroutineScope {
        while (isActive) {
            // The delay comes first, so the first check happens five seconds after polling starts.
            delay(5_000)
            try {
                // A missing access token ends polling rather than retrying.
                val token = preferences.getString("access_token", null) ?: return@coroutineScope
                val status: InvoiceStatus = withContext(Dispatchers.IO, InvoiceStatusFetcher(activity, token, request))
                if (handleStatus(status.status) == true) {
                    return@coroutineScope // Stop polling when invoice is settled, expired, or invalid
                }
            } catch (e: Exception) {
                // A failed fetch is logged and the loop tries again after the next delay.
                Log.w("GoPremium", "poll failed: ${e.message}")
            }
        }
    }

    /**
     * Every status is written to statusText; "Settled", "Expired" and "Invalid" clear the active
     * invoice and return true to stop polling, and any other status returns false.
     */
    private fun handleStatus(status: String): Boolean? {
        with(activity.binding) {
            statusText.text = status
            when (status) {
                "Settled" -> {
                    activity.clearActiveInvoice()
                    GoPremiumActivity.refreshSession(activity)
                    return true
                }
                "Expired", "Invalid" -> {
                    activity.clearActiveInvoice()
                    messageText.text = "Invoice ${status.lowercase()}. Tap below to start over."
                    paymentView.visibility = View.GONE
                    actionButton.text = "New invoice"
                    return true
                }
            }
        }
        return false
    }
}
