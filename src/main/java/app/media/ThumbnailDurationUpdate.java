/*
 * Suspend lambda that writes a loaded thumbnail, and a duration when one is known, into a list
 * row's views. The bitmap and duration are read from shared reference holders when the body runs,
 * not when the lambda is built, so whatever they hold at that moment is shown. invoke builds a
 * fresh copy through create and runs the body immediately with Unit.
 */
package app.media;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import continuation.Continuation;
import coroutines.CoroutineScope;
import functions.CoroutineBlock;
import internal.Intrinsics;
import internal.RefHolder;
import internal.RefLong;
import lang.Unit;
import results.ResultUtils;
import suspending.SuspendLambda;

/**
 * Coroutine for the thumbnail + duration update of a list item.
 */
public final class ThumbnailDurationUpdate extends SuspendLambda implements CoroutineBlock {

    public final ItemViewHolder    holder;
    /**
     * Boxed and compared with areEqual, so the thumbnail's tag must be an Integer of the same
     * value; a tag of any other type never matches.
     */
    public final int               viewTag;
    public final RefHolder         bitmapRef;
    public final RefLong           durationRef;
    public final String            title;
    public final DurationFormatter formatter;

    public ThumbnailDurationUpdate(ItemViewHolder holder, int viewTag,
            RefHolder bitmapRef,
            RefLong durationRef,
            String title, DurationFormatter formatter,
            Continuation continuation) {
        super(continuation);
        this.holder = holder;
        this.viewTag = viewTag;
        this.bitmapRef = bitmapRef;
        this.durationRef = durationRef;
        this.title = title;
        this.formatter = formatter;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ThumbnailDurationUpdate) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation any) {
        return new ThumbnailDurationUpdate(holder, viewTag, bitmapRef,
                durationRef, title, formatter, any);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // A failure carried in the resumed value is rethrown before any view is touched.
        ResultUtils.throwOnFailure(object);

        // Only update if the view hasn't been rebound to another item.
        if (Intrinsics.areEqual(holder.model.thumbnail.getTag(), new Integer(viewTag))) {
            ImageView imageView = holder.model.thumbnail;
            // The bitmap is set even when no duration is known, and a null value clears the image.
            imageView.setImageBitmap((Bitmap) bitmapRef.value);
            // A zero or negative duration leaves the duration text unchanged, and so does an empty
            // title.
            if (durationRef.value > 0L) {
                String s = title;
                if (s.length() > 0) {
                    TextView textView = holder.model.durationView;
                    // Duration is in milliseconds; shown as h:mm:ss or m:ss.
                    long seconds = durationRef.value / 1000;
                    String string;
                    if (seconds >= 3600L) {
                        string = String.format("%d:%02d:%02d",
                                seconds / 3600, (seconds % 3600) / 60, seconds % 60);
                    } else {
                        string = String.format("%d:%02d", seconds / 60, seconds % 60);
                    }
                    // The line reads title, two spaces, a middle dot, two spaces, then the time,
                    // as in "Clip  ·  2:05".
                    textView.setText(s + "  ·  " + string);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
