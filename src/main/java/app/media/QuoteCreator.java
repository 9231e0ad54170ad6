/*
 * Requests a price quote for one plan as a coroutine step and returns it as an Invoice. f binds a
 * fresh copy to a new continuation, and d runs its g. g posts a JSON payload that holds only the
 * plan id, with the bearer token in an Authorization header, and reads the response as JSON. When
 * the response fails its check, g throws an IOException carrying the body's "error" text, or
 * "createQuote failed" if there is none.
 */
package app.media;

import com.braritia.ui.GoPremiumActivity;

import java.io.IOException;

import app.api.BillingApiClient;
import app.api.CommonUtils;
import app.api.Invoice;
import app.api.Plan;

import org.json.JSONObject;

public final class QuoteCreator extends m2.f_2 implements t2.p_2 {
    public final GoPremiumActivity activity;
    public final String token;
    public final Plan plan;

    public QuoteCreator(Plan plan, GoPremiumActivity activity, String token, k2.c_2 continuation) {
        super(continuation);
        this.activity = activity;
        this.token = token;
        this.plan = plan;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((QuoteCreator) f((C2.t) scope, (k2.c_2) continuation)).g(g2.i_2.a);
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 continuation) {
        String token = this.token;
        return new QuoteCreator(plan, activity, token, continuation);
    }

    @Override
    public final Object g(Object result) {
        try {
            S2.d_2.W(result);
            BillingApiClient api = GoPremiumActivity.getBillingClient(activity);
            String planId = plan.planId;
            String token = this.token;
            JSONObject payload = new JSONObject();
            // For plan id "p30" the payload serializes as {"plan_id":"p30"}.
            payload.put("plan_id", planId);
            String json = payload.toString();
            K2.x_2 requestBody = S2.d_2.j(json, api.mediaType);
            K2.v_2 builder = new K2.v_2();
            builder.f("https://api.service.example/billing/quote");
            builder.e(requestBody);
            builder.c("Authorization", "Bearer ".concat(token));
            R1.p_2 request = builder.a();
            K2.t client = api.httpClient;
            K2.z_2 response = CommonUtils.execute(client, client, request, false);
            JSONObject body = BillingApiClient.readJson(response);
            if (!response.d()) {
                String message = body.optString("error", "createQuote failed");
                throw new IOException(message);
            }
            // id, plan_id, amount_cents, currency and status are required, and getString or getInt
            // throws JSONException when one is absent. paid_with and checkout_url default to empty
            // strings.
            String id = body.getString("id");
            String quotedPlanId = body.getString("plan_id");
            int amountCents = body.getInt("amount_cents");
            String currency = body.getString("currency");
            String status = body.getString("status");
            String paidWith = body.optString("paid_with", "");
            String checkoutUrl = body.optString("checkout_url", "");
            return new Invoice(id, quotedPlanId, amountCents, currency, status, paidWith, checkoutUrl);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves this cast unchecked, so the original throwable, such as a JSONException
        // from put, propagates as is.
        throw (T) thrown;
    }
}
