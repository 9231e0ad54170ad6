/*
 * Fetches the billing plans list as a coroutine step and turns it into Plan objects. f binds a
 * fresh copy to a new continuation, and d runs its g and returns whatever g produces. g reads the
 * response as JSON before checking it, so a failing response can supply its own "error" text. If
 * the "plans" array is missing the result is h2.q_2.a; otherwise it is an ArrayList with one Plan
 * per array entry.
 */
package app.media;

import com.braritia.ui.GoPremiumActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.api.BillingApiClient;
import app.api.CommonUtils;
import app.api.Plan;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlansLoader extends m2.f_2 implements t2.p_2 {
    public final GoPremiumActivity activity;

    public PlansLoader(GoPremiumActivity activity, k2.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((PlansLoader) f((C2.t) scope, (k2.c_2) continuation)).g(g2.i_2.a);
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 continuation) {
        return new PlansLoader(activity, continuation);
    }

    @Override
    public final Object g(Object result) {
        try {
            S2.d_2.W(result);
            BillingApiClient api = GoPremiumActivity.getBillingClient(activity);
            K2.v_2 builder = new K2.v_2();
            builder.f("https://api.service.example/billing/plans");
            builder.b();
            R1.p_2 request = builder.a();
            K2.t client = api.httpClient;
            K2.z_2 response = CommonUtils.execute(client, client, request, false);
            JSONObject body = BillingApiClient.readJson(response);
            if (!response.d()) {
                // If the body has no "error" field, the message falls back to "listPlans failed".
                String message = body.optString("error", "listPlans failed");
                throw new IOException(message);
            }
            JSONArray array = body.optJSONArray("plans");
            Object plans;
            if (array == null) {
                plans = h2.q_2.a;
            } else {
                y2.a_2 indices = o3.g_2.w0(0, array.length());
                int capacity = h2.k_2.F0(indices);
                ArrayList list = new ArrayList<>(capacity);
                Iterator iterator = indices.iterator();
                while (((y2.b_2) iterator).c) {
                    JSONObject item = array.getJSONObject(((y2.b_2) iterator).a());
                    // Each entry needs id, days, amount_cents and currency. getString and getInt
                    // throw JSONException when one is missing or has the wrong type, and that
                    // stops the whole list.
                    String id = item.getString("id");
                    int days = item.getInt("days");
                    int amountCents = item.getInt("amount_cents");
                    String currency = item.getString("currency");
                    // Plan takes days and amount first, then id and currency, which is not the
                    // order they are read in.
                    list.add(new Plan(days, amountCents, id, currency));
                }
                plans = list;
            }
            return plans;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves this cast unchecked, so checked exceptions such as IOException or
        // JSONException reach the caller unwrapped.
        throw (T) thrown;
    }
}
