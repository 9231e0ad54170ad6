/*
 * Fetches the live-room list for a key from a Kotlin coroutine. The body opens the "auth"
 * SharedPreferences of the given WatchActivity, wraps them in a DelegatingHolder of kind 4 for a
 * BillingApiClient, and calls fetchLiveRooms. create copies the activity and key into a fresh
 * instance for a new continuation, and invoke runs that copy. Any Exception yields an empty list
 * instead of a result.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.braritia.ui.WatchActivity;

import java.util.List;

import app.api.BillingApiClient;
import app.core.DelegatingHolder;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadTokensCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WatchActivity activity;
    public final String key;

    /**
     * Arity 2 matches the (scope, continuation) pair passed to invoke.
     */
    public LoadTokensCoroutine(WatchActivity watchActivity, String key, Continuation resumable) {
        super(2, resumable);
        this.activity = watchActivity;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadTokensCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation resumable) {
        String key = this.key;
        return new LoadTokensCoroutine(this.activity, key, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure carried in the resume value is rethrown before the fetch.
        ResultKt.throwOnFailure(obj);
        List list;
        try {
            Context context = this.activity;
            int mode = WatchActivity.MODE_NONE;
            SharedPreferences sharedPreferences = context.getSharedPreferences("auth", 0);
            DelegatingHolder holder = new DelegatingHolder(4, sharedPreferences);
            list = new BillingApiClient(holder).fetchLiveRooms(this.key);
        } catch (Exception e) {
            // The exception is not logged, so an empty result can mean either no rooms or a failed
            // fetch.
            list = CollectionsKt.emptyList();
        }
        return list;
    }
}
