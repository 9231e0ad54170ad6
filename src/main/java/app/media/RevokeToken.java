/*
 * Coroutine body that asks the billing API to revoke a token. It POSTs an empty JSON body to the
 * client's /billing/dev/revoke endpoint with the token as bearer credential, discards the reply
 * body and checks only the status. Success yields Unit and a non-success status becomes an
 * IOException; any error leaves invokeSuspend unchanged through sneakyThrow.
 */
package app.media;

import java.io.IOException;

import app.api.BillingApiClient;
import app.api.CommonUtils;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class RevokeToken extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BillingApiClient $client;
    public final String $token;

    public RevokeToken(BillingApiClient billingApiClient, String str, Continuation continuation) {
        super(2, continuation);
        this.$client = billingApiClient;
        this.$token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((RevokeToken) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RevokeToken(this.$client, this.$token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.$client.baseUrl + "/billing/dev/revoke");
            // OkHttp needs a body for POST, so an empty string is sent with the client's JSON
            // media type.
            requestBuilder.post(RequestBody.create("", this.$client.jsonMediaType));
            requestBuilder.header("Authorization", "Bearer ".concat(this.$token));
            OkHttpClient httpClient = this.$client.httpClient;
            Response response = CommonUtils.executeCall(httpClient, httpClient, requestBuilder.build(), false);
            // The body is closed because nothing is read from it; this releases the connection
            // back to OkHttp's pool.
            ResponseBody body = response.body();
            if (body != null) {
                body.close();
            }
            if (response.isSuccessful()) {
                return Unit.INSTANCE;
            }
            // The message carries the HTTP status, so a 401 reply gives "revoke failed (401)".
            throw new IOException("revoke failed (" + response.code() + ")");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
