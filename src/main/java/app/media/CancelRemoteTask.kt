/*
 * Asks the server, on the IO dispatcher, to cancel an invoice. Any Exception is only logged as a
 * warning, so the screen stays as the caller left it.
 */
package app.media

import android.util.Log
import app.api.Invoice
import com.braritia.ui.GoPremiumActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CancelRemoteTask(val activity: GoPremiumActivity, val token: String, val invoice: Invoice) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) { cancelOnServer(activity, token, invoice) }
        } catch (e: Exception) {
            Log.w("GoPremium", "remote cancel failed: " + e.message)
        }
    }
}
