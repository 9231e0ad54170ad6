/*
 * Coroutine body that loads the signed-in account's details from the billing API. It takes a
 * bearer token from saved preferences, or the fallback given at construction, and sends a GET to
 * the client's /me endpoint over its OkHttp client. The JSON reply is mapped into an AccountInfo
 * holding the id, the premium-until text and the premium flag. Any error, checked or not, leaves
 * invokeSuspend unchanged through sneakyThrow.
 */
package app.media;

import android.content.SharedPreferences;

import app.api.AccountInfo;
import app.api.BillingApiClient;
import app.api.CommonUtils;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.IOException;

import org.json.JSONObject;

public final class FetchAccountInfo extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BillingApiClient $client;
    public final String $fallbackToken;
    public final SharedPreferences $prefs;

    public FetchAccountInfo(BillingApiClient billingApiClient, SharedPreferences sharedPreferences, String str, Continuation continuation) {
        super(2, continuation);
        this.$client = billingApiClient;
        this.$prefs = sharedPreferences;
        this.$fallbackToken = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FetchAccountInfo) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchAccountInfo(this.$client, this.$prefs, this.$fallbackToken, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            // The saved access_token wins; the fallback is used only when no such preference
            // exists.
            String t = this.$prefs.getString("access_token", null);
            if (t == null) {
                t = this.$fallbackToken;
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.$client.baseUrl + "/me");
            requestBuilder.get();
            requestBuilder.header("Authorization", "Bearer ".concat(t));
            OkHttpClient httpClient = this.$client.httpClient;
            Response response = CommonUtils.executeCall(httpClient, httpClient, requestBuilder.build(), false);
            // The body is parsed before the status check so that a failed reply can still supply
            // its error message.
            JSONObject json = BillingApiClient.parseResponse(response);
            if (!response.isSuccessful()) {
                // Without an error field in the reply, the message is "me failed".
                String string = json.optString("error", "me failed");
                throw new IOException(string);
            }
            Object premiumUntil = json.opt("premium_until");
            // account_id is required: getString throws a JSONException if it is absent, which
            // fails the whole call.
            String accountId = json.getString("account_id");
            Intrinsics.checkNotNullExpressionValue(accountId, "getString(...)");
            boolean premium = json.optBoolean("premium", false);
            // A missing key and an explicit JSON null both map to null; any other value is kept as
            // its toString text.
            String until = (premiumUntil == null || premiumUntil.equals(JSONObject.NULL)) ? null : premiumUntil.toString();
            return new AccountInfo(accountId, until, premium);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
