/*
 * Deletes the signed-in account from a Kotlin coroutine. The body builds a BillingApiClient over
 * the given SharedPreferences and calls deleteAccount, preferring the stored access token to the
 * one captured at construction. create copies the captured activity, preferences and token into a
 * fresh instance bound to a new continuation, and invoke runs that copy's invokeSuspend. The
 * result is a boxed Boolean telling whether the call finished without throwing.
 */
package app.media;

import android.content.SharedPreferences;
import android.util.Log;

import com.braritia.ui.AccountActivity;

import app.api.BillingApiClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteAccountCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountActivity activity;
    public final SharedPreferences preferences;
    public final String token;

    /**
     * Arity 2 matches the (scope, continuation) pair that invoke receives.
     */
    public DeleteAccountCoroutine(AccountActivity accountActivity, SharedPreferences sharedPreferences, String token, Continuation resumable) {
        super(2, resumable);
        this.activity = accountActivity;
        this.preferences = sharedPreferences;
        this.token = token;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create runs first, so each invoke works on its own copy bound to the given continuation.
        return ((DeleteAccountCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation resumable) {
        SharedPreferences sharedPreferences = this.preferences;
        String token = this.token;
        return new DeleteAccountCoroutine(this.activity, sharedPreferences, token, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean z = false;
        SharedPreferences sharedPreferences = this.preferences;
        // A failure carried in the resume value is rethrown before any work starts.
        ResultKt.throwOnFailure(obj);
        try {
            int mode = AccountActivity.MODE_NONE;
            app.core.DelegatingHolder store = new app.core.DelegatingHolder(4, sharedPreferences);
            BillingApiClient client = new BillingApiClient(store);
            // The stored "access_token" wins; the constructor's token is used only when that
            // preference is absent.
            String string = sharedPreferences.getString("access_token", null);
            client.deleteAccount(string == null ? this.token : string);
            // Reached only if deleteAccount returned normally; any Exception is logged with its
            // message and leaves the result false.
            z = true;
        } catch (Exception e) {
            Log.e("AccountAct", "deleteAccount failed: " + e.getMessage(), e);
        }
        return z;
    }
}
