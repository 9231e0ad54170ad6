/*
 * Fetches the status of one invoice from the billing backend as the body of a coroutine. d builds
 * a fresh instance through f and runs g on it. g sends a request to the status path with the
 * URL-encoded invoice id and a bearer token, then reads the JSON reply into an InvoiceStatus. A
 * failed response throws an IOException carrying the server's error text, and any failure leaves g
 * through sneakyThrow.
 */
package app.media;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.api.BillingApiClient;
import app.api.CommonUtils;
import app.api.Invoice;
import app.api.InvoiceStatus;
import com.braritia.ui.GoPremiumActivity;
import K2.v_2;
import K2.z_2;
import S2.d_2;
import g2.i_2;
import k2.c_2;
import m2.f_2;
import u2.h;

public final class InvoiceStatusLambda extends f_2 implements t2.p_2 {
    public final GoPremiumActivity activity;
    public final String token;
    public final Invoice account;

    public InvoiceStatusLambda(GoPremiumActivity goPremiumActivity, String token, Invoice invoice, c_2 continuation) {
        super(continuation);
        this.activity = goPremiumActivity;
        this.token = token;
        this.account = invoice;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        // f makes a new instance bound to the given continuation, so each run carries its own
        // activity, token and invoice.
        return ((InvoiceStatusLambda) f((C2.t) scope, (c_2) continuation)).g(i_2.a);
    }

    @Override
    public final c_2 f(Object scope, c_2 continuation) {
        String token = this.token;
        Invoice invoice = this.account;
        return new InvoiceStatusLambda(this.activity, token, invoice, continuation);
    }

    @Override
    public final Object g(Object result) {
        try {
            d_2.W(result);
            BillingApiClient viewModel = GoPremiumActivity.getViewModel(this.activity);
            String invoiceId = this.account.invoiceId;
            viewModel.getClass();
            String token = this.token;
            v_2 builder = new v_2();
            // Encoding keeps the id to one path segment; for example "a/b" becomes "a%2Fb" and a
            // space becomes "+".
            String encode = URLEncoder.encode(invoiceId, "UTF-8");
            h.d(encode, "encode(...)");
            builder.f("https://api.backend.example/billing/status/".concat(encode));
            builder.b();
            builder.c("Authorization", "Bearer ".concat(token));
            R1.p_2 request = builder.a();
            K2.t client = viewModel.httpClient;
            z_2 response = CommonUtils.executeCall(client, client, request, false);
            JSONObject json = BillingApiClient.parseBody(response);
            if (!response.d()) {
                // The message is the server's "error" field when present, otherwise "invoiceStatus
                // failed".
                String error = json.optString("error", "invoiceStatus failed");
                throw new IOException(error);
            }
            // getString throws JSONException when "id" or "status" is missing; "paid_with" is
            // optional and defaults to "".
            String id = json.getString("id");
            h.d(id, "getString(...)");
            String status = json.getString("status");
            h.d(status, "getString(...)");
            String paidWith = json.optString("paid_with", "");
            h.d(paidWith, "optString(...)");
            return new InvoiceStatus(id, status, paidWith);
        } catch (Throwable throwable) {
            // The IOException and JSON errors above reach the caller as they are, not wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
