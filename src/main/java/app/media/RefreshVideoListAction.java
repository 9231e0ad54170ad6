/*
 * Reloads the recordings list of a `VideoListActivity` as a coroutine block. invoke creates a new
 * instance bound to the given completion and runs its body at once. The body calls loadRecordings
 * only when the list adapter already exists.
 */
package app.media;

import com.braritia.ui.VideoListActivity;

import continuations.SuspendLambda;
import coroutines.Continuation;
import functions.CoroutineBlock;
import lang.Unit;
import scope.CoroutineScope;
import util.CloseUtils;

public final class RefreshVideoListAction extends SuspendLambda implements CoroutineBlock {
    public final VideoListActivity activity;

    public RefreshVideoListAction(VideoListActivity activity, Continuation completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        RefreshVideoListAction action = (RefreshVideoListAction) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        // No scope is stored, because the body does not need one.
        return new RefreshVideoListAction(activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        CloseUtils.throwOnFailure(outcome);
        VideoListActivity activity = this.activity;
        // The adapter check keeps the reload from running before the list has been set up.
        if (activity.adapter != null) activity.loadRecordings();
        return Unit.INSTANCE;
    }
}
