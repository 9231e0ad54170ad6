package app.media;

import java.io.IOException;

import app.api.BillingApiClient;
import app.api.CommonUtils;

import coroutines.Continuation;
import functions.CoroutineBlock;
import http.HttpBody;
import http.HttpClient;
import http.HttpResponse;
import http.RequestBuilder;
import lang.Unit;
import scope.CoroutineScope;
import support.CloseUtils;
import suspend.SuspendLambda;

public final class RevokeToken extends SuspendLambda implements CoroutineBlock {
    public final BillingApiClient $client;
    public final String $token;

    public RevokeToken(BillingApiClient billingApiClient, String str, Continuation continuation) {
        super(continuation);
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
            CloseUtils.throwOnFailure(obj);
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(this.$client.baseUrl + "/billing/dev/revoke");
            // The request is sent as a POST with an empty body carrying the client's JSON media
            // type.
            requestBuilder.post(CloseUtils.toRequestBody("", this.$client.jsonMediaType));
            requestBuilder.header("Authorization", "Bearer ".concat(this.$token));
            HttpClient httpClient = this.$client.httpClient;
            HttpResponse response = CommonUtils.executeCall(httpClient, httpClient, requestBuilder.build(), false);
            HttpBody body = response.body;
            // The body is closed on every path before the status check, so the connection is
            // released on success and error.
            if (body != null) {
                body.close();
            }
            if (response.isSuccessful()) {
                return Unit.INSTANCE;
            }
            // Non-2xx statuses become an IOException carrying the HTTP code.
            throw new IOException("revoke failed (" + response.code + ")");
        } catch (Throwable thrown) {
            // Rethrown unchanged, so callers see the original IOException rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
