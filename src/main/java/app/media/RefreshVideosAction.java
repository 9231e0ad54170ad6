/*
 * Finishes a sync on the recordings screen as a coroutine block. It restores the action bar title,
 * shows a toast based on the shared sync counter and reloads the list. The count is read from the
 * `IntHolder` when the body runs and not when the action is created, so increments made before
 * that moment are included.
 */
package app.media;

import android.widget.Toast;

import com.braritia.ui.VideoListActivity;

import continuations.SuspendLambda;
import coroutines.Continuation;
import functions.CoroutineBlock;
import lang.Unit;
import refs.IntHolder;
import scope.CoroutineScope;
import util.CloseUtils;

public final class RefreshVideosAction extends SuspendLambda implements CoroutineBlock {
    public final VideoListActivity activity;
    public final IntHolder syncedCount;

    public RefreshVideosAction(VideoListActivity activity, IntHolder syncedCount, Continuation completion) {
        super(completion);
        this.activity = activity;
        this.syncedCount = syncedCount;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Like the other actions, it creates a fresh instance and runs the body immediately,
        // returning Unit.
        RefreshVideosAction action = (RefreshVideosAction) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new RefreshVideosAction(activity, syncedCount, completion);
    }

    @Override
    public final Object invokeSuspend(Object pause) {
        CloseUtils.throwOnFailure(pause);
        VideoListActivity activity = this.activity;
        com.google.android.gms.internal.auth.n_2 bar = activity.getSupportActionBar();
        if (bar != null) {
            // The title is reset to "Recordings" on every run, and only when the activity has an
            // action bar.
            bar.k0("Recordings");
        }
        int count = syncedCount.value;
        String message;
        // The count picks the text. For example, 1 gives "Synced 1 new video", 3 gives "Synced 3
        // new videos", and 0 or a negative value gives "Already up to date".
        if (count > 0) {
            message = "Synced " + count + " new video" + (count > 1 ? "s" : "");
        } else {
            message = "Already up to date";
        }
        Toast.makeText(activity, message, 0).show();
        // The list is reloaded even when nothing was synced.
        activity.loadRecordings();
        return Unit.INSTANCE;
    }
}
