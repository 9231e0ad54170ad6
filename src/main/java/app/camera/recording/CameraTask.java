package app.camera.recording;

import java.io.File;

import kotlin.jvm.functions.Function1;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

/**
 * Kind 0 (on the encoder's camera handler): record a motion clip, (CameraEncoder, File, done callback).
 * Kind 1 (on the broadcaster's main handler): answer a viewer's offer, (PeerConnection, broadcaster,
 * session id).
 */
public final class CameraTask implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public CameraTask(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Any kind other than 0 is handled as kind 1.
        if (kind == 0) {
            ((CameraEncoder) a).startMotion((File) b, (Function1<Object, ?>) c);
        } else {
            PeerConnection pc = (PeerConnection) a;
            // SdpCallback receives the answer together with the broadcaster and the viewer's
            // session id.
            pc.createAnswer(new SdpCallback(pc, (WebRtcBroadcaster) b, (String) c), new MediaConstraints());
        }
    }
}
