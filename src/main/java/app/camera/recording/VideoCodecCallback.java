package app.camera.recording;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/** The H.264 encoder's callbacks (on cameraHandler): each access unit goes to CameraEncoder.writeVideo. */
public final class VideoCodecCallback extends MediaCodec.Callback {
    public final CameraEncoder encoder;

    public VideoCodecCallback(CameraEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        // Surface input: the camera fills the encoder.
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            // A zero-size buffer, such as the end-of-stream flag alone, is released without being
            // written.
            if (buffer != null && info.size > 0) {
                encoder.writeVideo(buffer, info);
            }
            // Every index handed out must be released, written or not, or the codec runs out of
            // output buffers.
            codec.releaseOutputBuffer(index, false);
        } catch (IllegalStateException e) {
            // After stop or release, the codec throws IllegalStateException. It is logged and the
            // buffer is abandoned.
            Log.w("CameraEncoder", "video output: " + e.getMessage());
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        encoder.onVideoFormat(format);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.e("CameraEncoder", "video codec error: " + e.getMessage());
    }
}
