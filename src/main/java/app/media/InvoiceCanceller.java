/*
 * Asks the billing service to cancel one invoice, as a coroutine step. The constructor keeps the
 * activity, bearer token and invoice. f builds a fresh copy bound to a new continuation, and d
 * runs that copy's g. g sends the cancel request with the invoice id in the path and the token in
 * an Authorization header. A response that fails its check ends in an IOException; otherwise g
 * yields g2.i_2.a.
 */
package app.media;

import com.braritia.ui.GoPremiumActivity;

import java.io.IOException;
import java.net.URLEncoder;

import app.api.BillingApiClient;
import app.api.CommonUtils;
import app.api.Invoice;

public final class InvoiceCanceller extends m2.f_2 implements t2.p_2 {
    public final GoPremiumActivity activity;
    public final String token;
    public final Invoice invoice;

    public InvoiceCanceller(GoPremiumActivity activity, String token, Invoice invoice, k2.c_2 continuation) {
        super(continuation);
        this.activity = activity;
        this.token = token;
        this.invoice = invoice;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        InvoiceCanceller canceller = (InvoiceCanceller) f((C2.t) scope, (k2.c_2) continuation);
        g2.i_2 unit = g2.i_2.a;
        // The copy's return value is ignored, and d returns g2.i_2.a itself.
        canceller.g(unit);
        return unit;
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 continuation) {
        String token = this.token;
        Invoice invoice = this.invoice;
        return new InvoiceCanceller(activity, token, invoice, continuation);
    }

    @Override
    public final Object g(Object result) {
        try {
            S2.d_2.W(result);
            BillingApiClient api = GoPremiumActivity.getBillingClient(activity);
            String invoiceId = this.invoice.invoiceId;
            String token = this.token;
            K2.v_2 builder = new K2.v_2();
            // The id is URL-encoded so characters such as "/" or spaces stay inside one path
            // segment; for example "a/b" becomes "a%2Fb".
            String encodedId = URLEncoder.encode(invoiceId, "UTF-8");
            builder.f("https://api.service.example/billing/cancel/".concat(encodedId));
            builder.e(S2.d_2.j("", api.mediaType));
            builder.c("Authorization", "Bearer ".concat(token));
            R1.p_2 request = builder.a();
            K2.t client = api.httpClient;
            K2.z_2 response = CommonUtils.execute(client, client, request, false);
            // The body's content is never read, so it is closed before the status check.
            K2.A_2 body = response.g;
            if (body != null) {
                body.close();
            }
            if (!response.d()) {
                throw new IOException(CommonUtils.appendAndBuild(new StringBuilder("cancelInvoice failed ("), response.d, ")"));
            }
            return g2.i_2.a;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast is not checked at run time, so the original throwable is
        // thrown unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
