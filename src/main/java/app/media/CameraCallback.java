package app.media;

import kotlin.jvm.functions.Function1;

/**
 * The callbacks Go Live hands to EncoderTask: the same kinds as ActionCallback (1 = camera switched,
 * Boolean front; 2 = recording stopped, File raw), which does the work.
 */
public final class CameraCallback implements Function1<Object, Object> {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public CameraCallback(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public Object invoke(Object value) {
        // A fresh ActionCallback is built on each call, so nothing carries over here between
        // invocations.
        return new ActionCallback(kind, owner, payload).invoke(value);
    }
}
