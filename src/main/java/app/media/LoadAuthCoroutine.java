package app.media;

import android.content.SharedPreferences;

import com.braritia.ui.WatchActivity;

import app.api.BillingApiClient;
import app.continuation.Continuation;
import app.core.DelegatingHolder;
import app.coroutines.SuspendLambda;
import app.functions.CoroutineBlock;
import app.lang.Unit;
import app.scope.CoroutineScope;
import app.util.CloseUtils;

/**
 * Suspend body that calls fetchTurnConfig for key through a client backed by the activity's "auth"
 * preferences.
 */
public final class LoadAuthCoroutine extends SuspendLambda implements CoroutineBlock {
    public final WatchActivity activity;
    public final String key;

    public LoadAuthCoroutine(WatchActivity watchActivity, String str, Continuation continuation) {
        this.activity = watchActivity;
        this.key = str;
        super(continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String key = this.key;
        return new LoadAuthCoroutine(this.activity, key, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CloseUtils.throwOnFailure(obj);
        int flag = WatchActivity.FLAG_NONE;
        // Mode 0 is MODE_PRIVATE, so the "auth" file is accessible only to this app.
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("auth", 0);
        DelegatingHolder holder = new DelegatingHolder(4, sharedPreferences);
        return new BillingApiClient(holder).fetchTurnConfig(this.key);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each call builds a fresh instance from the captured activity and key, so one lambda can
        // run more than once.
        return ((LoadAuthCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
