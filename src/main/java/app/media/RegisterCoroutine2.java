/*
 * Coroutine body that registers an account: it serialises account_id and password into a JSON
 * object and posts it through BillingApiClient.requestTokens to "/auth/register". The result of
 * that call becomes the coroutine's result.
 */
package app.media;

import org.json.JSONObject;

import app.api.BillingApiClient;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import okhttp3.RequestBody;

public final class RegisterCoroutine2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String accountId;
    public final String password;

    public RegisterCoroutine2(String accountId, String password, Continuation continuation) {
        super(2, continuation);
        this.accountId = accountId;
        this.password = password;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies both credentials into a new instance for the given continuation.
        return new RegisterCoroutine2(this.accountId, this.password, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // The client is built with a null argument, unlike the preferences-backed holder
            // passed in LoadAuthCoroutine.
            BillingApiClient client = new BillingApiClient(null);
            String accountId = this.accountId;
            String password = this.password;
            // Android's org.json drops a key whose value is null, so a null accountId or password
            // is omitted from the body rather than sent as null.
            JSONObject json = new JSONObject();
            json.put("account_id", accountId);
            json.put("password", password);
            String payload = json.toString();
            Intrinsics.checkNotNullExpressionValue(payload, "toString(...)");
            // The request body carries the client's jsonMediaType.
            return client.requestTokens("/auth/register", RequestBody.create(payload, client.jsonMediaType));
        } catch (Throwable thrown) {
            // Any throwable, including org.json's checked JSONException, leaves this method
            // unchanged.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RegisterCoroutine2) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so this cast never fails and the original throwable is thrown. The
        // RuntimeException return type lets the caller write throw, so the compiler sees that path
        // end.
        throw (T) thrown;
    }
}
