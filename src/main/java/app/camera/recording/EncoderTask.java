package app.camera.recording;

import android.view.Surface;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * Work posted to the encoder's camera handler: 0 starts a recording into the File arg, 1 switches
 * front/back and tells the callback the new facing (Boolean), 2 adds the WebRTC reader Surface as an
 * output, 3 stops the recording and hands its File to the callback.
 */
public final class EncoderTask implements Runnable {
    public final int kind;
    public final CameraEncoder encoder;
    public final Object arg;

    public EncoderTask(int kind, CameraEncoder encoder, Object arg) {
        this.kind = kind;
        this.encoder = encoder;
        this.arg = arg;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 0:
                encoder.startLive((File) arg);
                break;
            case 1:
                // The callback gets the new facing at once, while the camera itself reopens
                // asynchronously.
                encoder.switchCamera();
                ((Function1<Object, ?>) arg).invoke(encoder.frontCamera);
                break;
            case 2:
                encoder.setWebRtcSurface((Surface) arg);
                break;
            // Every kind other than 0 to 2 stops the recording.
            default:
                File file = encoder.stopLive();
                // Null when no recording file was ever set, and then the callback is not called.
                if (file != null) {
                    ((Function1<Object, ?>) arg).invoke(file);
                }
                break;
        }
    }
}
