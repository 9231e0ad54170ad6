/*
 * Coroutine body that puts a loaded bitmap on a row's thumbnail view, but only while the view's
 * tag still equals the position the bitmap was loaded for. This keeps a recycled row from showing
 * another entry's image. create copies the holder, position and bitmap into a new instance for
 * each run.
 */
package app.media;

import android.graphics.Bitmap;

import coroutines.Continuation;
import functions.CoroutineBlock;
import intrinsics.Intrinsics;
import lang.Unit;
import scope.CoroutineScope;
import support.CloseUtils;
import suspend.SuspendLambda;

public final class ApplyBitmapJob extends SuspendLambda implements CoroutineBlock {
    public final Bitmap bmp;
    public final int idx;
    public final ItemViewHolder vh;

    public ApplyBitmapJob(ItemViewHolder itemViewHolder, int i, Bitmap bmp2, Continuation continuation) {
        super(continuation);
        this.vh = itemViewHolder;
        this.idx = i;
        this.bmp = bmp2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((ApplyBitmapJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ApplyBitmapJob(this.vh, this.idx, this.bmp, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CloseUtils.throwOnFailure(obj);
        ItemViewHolder itemViewHolder = this.vh;
        // Only apply if the view still shows the same position.
        if (Intrinsics.areEqual(itemViewHolder.model.thumbView.getTag(), new Integer(this.idx))) {
            itemViewHolder.model.thumbView.setImageBitmap(this.bmp);
        }
        return Unit.INSTANCE;
    }
}
