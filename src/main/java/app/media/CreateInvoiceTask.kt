/*
 * Creates an invoice for the plan on the IO dispatcher, stores it as the activity's active invoice
 * and shows it.
 */
package app.media

import app.api.Invoice
import app.api.Plan
import com.braritia.ui.GoPremiumActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateInvoiceTask(val plan: Plan, val activity: GoPremiumActivity, val token: String) {
    suspend fun run() {
        try {
            val obj = withContext(Dispatchers.IO) {
                createInvoiceRemote(plan, activity, token) }
                as Invoice
            val inv = obj
            activity.activeInvoice = inv
            activity.showInvoice(inv)
        } catch (e: Exception) {
            // On failure the pay button, which the click listener disabled, is turned back on and
            // labelled with the price. For example, 499 cents becomes €4.99, with the decimal
            // separator taken from the default locale.
            activity.binding.payButton.isEnabled = true
            val format = String.format("Pay €%.2f", plan.amountCents / 100.0)
            activity.binding.payButton.setText(format)
            activity.showError("Could not create invoice: " + e.message)
        }
    }
}
