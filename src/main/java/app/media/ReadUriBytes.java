/*
 * Coroutine body that reads everything behind a content URI through the activity's content
 * resolver and returns it as one byte array. The stream is closed on both the success and the
 * error path. Any exception, checked or not, leaves invokeSuspend unchanged through sneakyThrow.
 */
package app.media;

import android.net.Uri;

import com.braritia.ui.AccountActivity;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.io.ByteStreamsKt;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the full contents of [uri] into a byte array.
 * Must be called off the main thread.
 */
public final class ReadUriBytes extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AccountActivity activity;
    public final Uri uri;

    public ReadUriBytes(AccountActivity accountActivity, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.activity = accountActivity;
        this.uri = uri;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadUriBytes) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReadUriBytes(this.activity, this.uri, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            InputStream it = this.activity.getContentResolver().openInputStream(this.uri);
            // The resolver may return null instead of a stream; checkNotNull turns that into an
            // immediate exception.
            Intrinsics.checkNotNull(it);
            byte[] byteArray;
            try {
                // The buffer starts at the larger of 8 KiB and the stream's available estimate, so
                // a stream reporting 100000 available bytes begins with a 100000-byte buffer and
                // avoids regrowth; copyTo then moves 8 KiB chunks.
                ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, it.available()));
                ByteStreamsKt.copyTo(it, output, 8192);
                byteArray = output.toByteArray();
                Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
            } catch (Throwable e) {
                // On failure the stream is closed with the original error, so a second error from
                // close is attached as suppressed rather than hiding the first.
                CloseableKt.closeFinally(it, e);
                throw e;
            }
            CloseableKt.closeFinally(it, null);
            return byteArray;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
