package app.media

import app.api.BillingApiClient
import app.api.CommonUtils
import app.api.Invoice
import app.api.InvoiceStatus
import app.api.Plan
import app.api.TokenPair
import com.braritia.ui.GoPremiumActivity
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

// The billing calls of the Go Premium screen, on the screen's BillingApiClient. Each does what one Java
// coroutine body beside it does (PlansLoader, QuoteCreator, InvoiceStatusLambda, InvoiceCanceller,
// GoPremiumActivity$devSettle$1, GoPremiumActivity$fetchPremiumStatus$2): same endpoints, fields and errors.

private fun execute(activity: GoPremiumActivity, request: Request): Response {
    val client = GoPremiumActivity.getViewModel(activity).httpClient
    return CommonUtils.executeCall(client, client, request, false)
}

private fun emptyBody(activity: GoPremiumActivity): RequestBody =
    "".toRequestBody(GoPremiumActivity.getViewModel(activity).jsonMediaType)

/** PlansLoader: GET /billing/plans; a missing "plans" array gives no plans. */
internal fun fetchPlans(activity: GoPremiumActivity): List<Plan> {
    val response = execute(activity, Request.Builder().url("https://api.service.example/billing/plans").get().build())
    val body = BillingApiClient.parseBody(response)
    // The body is parsed before the status check, so the server's "error" text becomes the
    // message. Otherwise the fixed fallback is used.
    if (!response.isSuccessful) throw IOException(body.optString("error", "listPlans failed"))
    val array = body.optJSONArray("plans") ?: return emptyList()
    return (0 until array.length()).map {
        val item = array.getJSONObject(it)
        // getInt and getString throw on a missing field, so one malformed plan fails the whole
        // list.
        Plan(item.getInt("days"), item.getInt("amount_cents"), item.getString("id"), item.getString("currency"))
    }
}

/** QuoteCreator: POST /billing/quote with the plan id; the invoice carries the plan id the server returns. */
internal fun createInvoiceRemote(plan: Plan, activity: GoPremiumActivity, token: String): Invoice {
    val payload = org.json.JSONObject().put("plan_id", plan.planId).toString()
    val request = Request.Builder().url("https://api.service.example/billing/quote")
        .post(payload.toRequestBody(GoPremiumActivity.getViewModel(activity).jsonMediaType))
        .header("Authorization", "Bearer $token").build()
    val response = execute(activity, request)
    val body = BillingApiClient.parseBody(response)
    if (!response.isSuccessful) throw IOException(body.optString("error", "createQuote failed"))
    // paid_with and checkout_url are optional and default to empty. Every other field is required.
    return Invoice(body.getString("id"), body.getString("plan_id"), body.getInt("amount_cents"), body.getString("currency"),
        body.getString("status"), body.optString("paid_with", ""), body.optString("checkout_url", ""))
}

/** InvoiceCanceller: POST /billing/cancel/{id}; the body is not read. */
internal fun cancelOnServer(activity: GoPremiumActivity, token: String, invoice: Invoice) {
    // The id is URL-encoded so it stays a single path segment.
    val request = Request.Builder().url("https://api.service.example/billing/cancel/" + URLEncoder.encode(invoice.invoiceId, "UTF-8"))
        .post(emptyBody(activity)).header("Authorization", "Bearer $token").build()
    val response = execute(activity, request)
    // The body is closed unread to free the connection. Only the status decides the outcome.
    response.body?.close()
    if (!response.isSuccessful) throw IOException("cancelInvoice failed (" + response.code + ")")
}

/** GoPremiumActivity$devSettle$1: POST /billing/dev/settle/{id}. */
internal fun settleRemote(activity: GoPremiumActivity, invoice: Invoice) {
    val request = Request.Builder().url("https://api.service.example/billing/dev/settle/" + URLEncoder.encode(invoice.invoiceId, "UTF-8"))
        .post(emptyBody(activity)).build()
    val response = execute(activity, request)
    val body = BillingApiClient.parseBody(response)
    if (!response.isSuccessful) throw IOException(body.optString("error", "devSettle failed"))
}

/** GoPremiumActivity$fetchPremiumStatus$2: new tokens, whose premium flag tells the account's tier. */
internal fun refreshToken(activity: GoPremiumActivity, refreshToken: String): TokenPair =
    GoPremiumActivity.getViewModel(activity).refreshTokensUnchecked(refreshToken)

/** InvoiceStatusLambda: GET /billing/status/{id}, run by GoPremiumPoller on the IO dispatcher. */
class InvoiceStatusFetcher(val activity: GoPremiumActivity, val token: String, val invoice: Invoice) :
    suspend (CoroutineScope) -> InvoiceStatus {
    // scope is unused. The call blocks its thread, which is why it runs on the IO dispatcher.
    override suspend fun invoke(scope: CoroutineScope): InvoiceStatus {
        val request = Request.Builder().url("https://api.backend.example/billing/status/" + URLEncoder.encode(invoice.invoiceId, "UTF-8"))
            .get().header("Authorization", "Bearer $token").build()
        val response = execute(activity, request)
        val json = BillingApiClient.parseBody(response)
        if (!response.isSuccessful) throw IOException(json.optString("error", "invoiceStatus failed"))
        return InvoiceStatus(json.getString("id"), json.getString("status"), json.optString("paid_with", ""))
    }
}
