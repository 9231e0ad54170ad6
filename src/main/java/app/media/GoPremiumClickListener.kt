/*
 * Handles clicks for the premium purchase screen, with the action code given at construction
 * deciding what a click does. Actions 1 and 2 disable their button, clear the error and launch
 * CreateInvoiceTask or SettlePaymentTask on the activity's lifecycleScope. Those tasks turn the
 * button back on if they fail. Action 4 puts the screen back in plan view and cancels the invoice
 * remotely. Any code not handled by the branches copies the invoice id.
 */
package app.media

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.braritia.ui.GoPremiumActivity
import kotlinx.coroutines.launch

// One listener class serves several buttons of the screen, picked by action.
class GoPremiumClickListener(val activity: GoPremiumActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> activity.finish()

            // Action 1 needs a selected plan, set by FetchPlansTask, and a stored access token.
            // Without a plan the click does nothing.
            1 -> {
                val plan = activity.plan
                if (plan != null) {
                    // Mode 0 is Context.MODE_PRIVATE; a missing "access_token" key gives null.
                    val token = activity.getSharedPreferences("auth", 0).getString("access_token", null)
                    if (token != null) {
                        activity.binding.payButton.isEnabled = false
                        activity.binding.payButton.setText("Creating invoice…")
                        activity.hideError()
                        activity.lifecycleScope.launch { CreateInvoiceTask(plan, activity, token).run() }
                    } else {
                        activity.showError("Not signed in")
                    }
                }
            }

            // Action 2 settles the active invoice; with no active invoice the click does nothing.
            2 -> {
                val invoice = activity.activeInvoice
                if (invoice != null) {
                    activity.binding.settleButton.isEnabled = false
                    activity.binding.settleButton.setText("Settling…")
                    activity.hideError()
                    activity.lifecycleScope.launch { SettlePaymentTask(activity, invoice).run() }
                }
            }

            3 -> {
                val invoice = activity.activeInvoice
                if (invoice != null) {
                    // Action 3 opens the checkout URL with an ACTION_VIEW intent. If no app can
                    // handle it, startActivity throws, and the error is shown instead.
                    val checkoutUrl = invoice.checkoutUrl
                    if (checkoutUrl != null) {
                        try {
                            activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(checkoutUrl)))
                        } catch (e: Exception) {
                            activity.showError("Could not open browser: " + e.message)
                        }
                    }
                }
            }

            4 -> {
                val invoice = activity.activeInvoice
                val token = activity.getSharedPreferences("auth", 0).getString("access_token", null)
                // The invoice and token were captured above, so the remote cancel below still has
                // them after the local state is cleared here.
                activity.clearActiveInvoice()
                // Cancels and drops invoiceJob, so pending work on the old invoice no longer runs.
                activity.invoiceJob?.cancel(null)
                activity.invoiceJob = null
                activity.activeInvoice = null
                activity.binding.invoiceSection.visibility = View.GONE
                activity.binding.payButton.visibility = View.VISIBLE
                val plan2 = activity.plan
                if (plan2 != null) {
                    // Redraws the selected plan so the screen looks as it did before an invoice
                    // was made.
                    activity.showPlan(plan2)
                }
                // Invoices paid with "MOCK" are only cleared locally and never cancelled on the
                // server.
                if (invoice != null && token != null && invoice.paidWith != "MOCK") {
                    activity.lifecycleScope.launch { CancelRemoteTask(activity, token, invoice).run() }
                }
            }

            else -> {
                val invoice = activity.activeInvoice
                if (invoice != null) {
                    val invoiceId = invoice.invoiceId
                    if (invoiceId != null) {
                        val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("invoice id", invoiceId))
                        // Toast duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(activity, "Invoice ID copied", 0).show()
                    }
                }
            }
        }
    }
}
