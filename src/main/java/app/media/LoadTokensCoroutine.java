package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.braritia.ui.WatchActivity;

import java.util.List;

import auth.ApiClient;
import collections.EmptyItems;
import continuation.Resumable;
import coroutines.SuspendBlock;
import functions.BinaryFunction;
import holders.ValueHolder;
import outcomes.ResultChecks;
import scopes.Scope;
import units.UnitValue;

public final class LoadTokensCoroutine extends SuspendBlock implements BinaryFunction {
    public final WatchActivity activity;
    public final String key;

    public LoadTokensCoroutine(WatchActivity watchActivity, String key, Resumable resumable) {
        super(resumable);
        this.activity = watchActivity;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // This creates a fresh copy bound to the new continuation and runs it starting from Unit.
        return ((LoadTokensCoroutine) create((Scope) obj, (Resumable) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Resumable create(Object obj, Resumable resumable) {
        String key = this.key;
        return new LoadTokensCoroutine(this.activity, key, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwIfFailure(obj);
        List list;
        try {
            Context context = this.activity;
            int mode = WatchActivity.MODE_NONE;
            SharedPreferences sharedPreferences = context.getSharedPreferences("auth", 0);
            // The holder wraps the "auth" preferences that the ApiClient uses for its tokens.
            ValueHolder holder = new ValueHolder(4, sharedPreferences);
            list = new ApiClient(holder).fetchList(this.key);
        } catch (Exception e) {
            // Any failure, network errors included, produces an empty list instead of an
            // exception.
            list = EmptyItems.INSTANCE;
        }
        return list;
    }
}
