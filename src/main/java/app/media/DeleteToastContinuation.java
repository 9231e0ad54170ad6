/*
 * Suspend lambda that shows a short toast on the video list screen, with wording chosen by whether
 * the cloud part of a delete succeeded. invoke builds a fresh copy bound to the given continuation
 * through create and runs its body at once with Unit. The body has no suspension point, so each
 * run finishes in that one call.
 */
package app.media;

import android.widget.Toast;

import com.braritia.ui.VideoListActivity;
import continuation.Continuation;
import coroutines.CoroutineScope;
import functions.CoroutineBlock;
import lang.Unit;
import results.ResultUtils;
import suspending.SuspendLambda;

/**
 * Coroutine that shows the result of a cloud delete as a toast.
 */
public final class DeleteToastContinuation extends SuspendLambda implements CoroutineBlock {

    public final boolean           deleteFromCloud;
    public final VideoListActivity activity;

    public DeleteToastContinuation(boolean deleteFromCloud,
            VideoListActivity activity,
            Continuation continuation) {
        super(continuation);
        this.deleteFromCloud = deleteFromCloud;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is only cast; create ignores its first parameter and carries over the
        // two captured values.
        return ((DeleteToastContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation any) {
        return new DeleteToastContinuation(deleteFromCloud, activity, any);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // A failure carried in the resumed value is rethrown here, before any toast appears.
        ResultUtils.throwOnFailure(object);
        // true gives the full-success message; false reports that the local copy is gone but the
        // cloud delete failed.
        CharSequence text = deleteFromCloud
                ? "Deleted from cloud"
                : "Local deleted · cloud delete failed";
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
