/*
 * Coroutine body that asks the billing server to settle an invoice and succeeds only if the
 * response reports success. d builds a fresh instance through f, which copies the captured
 * activity and invoice along with the new continuation, and then runs g on it. g takes the billing
 * client from the activity's view model, URL-encodes the invoice id into the settle path, sends
 * the request and parses the JSON body.
 */
package app.media;

import app.api.BillingApiClient;
import api.HttpCalls;
import app.api.Invoice;

import app.media.GoPremiumActivity;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class GoPremiumActivity$devSettle$1 extends m2.f_2 implements t2.p_2 {
    public final GoPremiumActivity this$0;
    public final Invoice invoice;

    public GoPremiumActivity$devSettle$1(GoPremiumActivity goPremiumActivity, Invoice invoice, k2.c_2 continuation) {
        super(continuation);
        this.this$0 = goPremiumActivity;
        this.invoice = invoice;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        GoPremiumActivity$devSettle$1 task = (GoPremiumActivity$devSettle$1) f((C2.t) scope, (k2.c_2) continuation);
        g2.i_2 unit = g2.i_2.a;
        task.g(unit);
        return unit;
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 continuation) {
        return new GoPremiumActivity$devSettle$1(this.this$0, this.invoice, continuation);
    }

    @Override
    public final Object g(Object result) {
        try {
            S2.d_2.W(result);
            BillingApiClient viewModel = GoPremiumActivity.getViewModel(this.this$0);
            String invoiceId = this.invoice.invoiceId;
            K2.v_2 requestBuilder = new K2.v_2();
            // Encoding keeps the id a single path segment: an id like "a b/c" becomes "a+b%2Fc".
            String encodedId = URLEncoder.encode(invoiceId, "UTF-8");
            u2.h.d(encodedId, "encode(...)");
            requestBuilder.f("https://api.service.example/billing/dev/settle/".concat(encodedId));
            requestBuilder.e(S2.d_2.j("", viewModel.mediaType));
            R1.p_2 request = requestBuilder.a();
            K2.t client = viewModel.client;
            K2.z_2 response = HttpCalls.execute(client, client, request, false);
            JSONObject body = BillingApiClient.readJson(response);
            // On a failed response the server's error field becomes the IOException message,
            // falling back to the fixed text when the field is absent.
            if (!response.d()) {
                throw new IOException(body.optString("error", "devSettle failed"));
            }
            return g2.i_2.a;
        } catch (Throwable thrown) {
            // Every failure, including the IOException above, propagates to whoever awaits the
            // coroutine instead of being handled here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
