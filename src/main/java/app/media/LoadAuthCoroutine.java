/*
 * Coroutine body that opens the WatchActivity's "auth" SharedPreferences, wraps them in a
 * DelegatingHolder, and returns whatever BillingApiClient.fetchTurnConfig(key) returns. invoke
 * builds a fresh instance through create and runs the body with Unit.
 */
package app.media;

import android.content.SharedPreferences;

import com.braritia.ui.WatchActivity;

import app.api.BillingApiClient;
import app.core.DelegatingHolder;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadAuthCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WatchActivity activity;
    public final String key;

    public LoadAuthCoroutine(WatchActivity watchActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = watchActivity;
        this.key = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String key = this.key;
        return new LoadAuthCoroutine(this.activity, key, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // throwOnFailure rethrows if the incoming result is a failure. Nothing after it suspends,
        // so the body finishes in one call.
        ResultKt.throwOnFailure(obj);
        int flag = WatchActivity.FLAG_NONE;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("auth", 0);
        DelegatingHolder holder = new DelegatingHolder(4, sharedPreferences);
        return new BillingApiClient(holder).fetchTurnConfig(this.key);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LoadAuthCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
