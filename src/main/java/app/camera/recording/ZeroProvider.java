package app.camera.recording;

import kotlin.jvm.functions.Function0;

/** The broadcaster's frame rotation until GoLive sets its reporter: 0 degrees. */
public final class ZeroProvider implements Function0<Object> {
    @Override
    public Object invoke() {
        // Returns a boxed Integer 0, read as no rotation.
        return 0;
    }
}
