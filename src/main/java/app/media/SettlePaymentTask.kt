/*
 * Marks the invoice as paid on the server, then refreshes the session through
 * GoPremiumActivity.refreshSession. If either step throws, the settle button is turned back on
 * with its usual label and the error is shown.
 */
package app.media

import app.api.Invoice
import com.braritia.ui.GoPremiumActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettlePaymentTask(val activity: GoPremiumActivity, val invoice: Invoice) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) { settleRemote(activity, invoice) }
            GoPremiumActivity.refreshSession(activity)
        } catch (e: Exception) {
            activity.binding.settleButton.isEnabled = true
            activity.binding.settleButton.setText("Mark as paid (DEV)")
            activity.showError("Settle failed: " + e.message)
        }
    }
}
