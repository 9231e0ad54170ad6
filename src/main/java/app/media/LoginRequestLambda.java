/*
 * Runs a login request as the body of a coroutine. invoke builds a fresh copy through create and
 * runs invokeSuspend, which sends the account id and password as JSON to "/auth/login" and returns
 * whatever requestTokens returns. Failures are rethrown as they are.
 */
package app.media;

import org.json.JSONObject;

import app.api.BillingApiClient;
import S2.d_2;
import u2.h;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoginRequestLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String accountId;
    public final String password;

    public LoginRequestLambda(String accountId, String password, Continuation continuation) {
        super(2, continuation);
        this.accountId = accountId;
        this.password = password;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Unit is the starting resume value for the first step of the body.
        return ((LoginRequestLambda) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        // Each run gets a new instance with the same id and password, so one launch never shares
        // state with another.
        return new LoginRequestLambda(this.accountId, this.password, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            d_2.W(result);
            BillingApiClient billingApiClient = new BillingApiClient(null);
            String accountId = this.accountId;
            String pwd = this.password;
            JSONObject body = new JSONObject();
            // JSONObject escapes quotes and backslashes in both values, so they can't change the
            // body's structure.
            body.put("account_id", accountId);
            body.put("password", pwd);
            String json = body.toString();
            h.d(json, "toString(...)");
            // The serialized body is paired with the client's JSON media type before it is handed
            // to requestTokens.
            return billingApiClient.requestTokens("/auth/login", d_2.j(json, billingApiClient.jsonMediaType));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
