package app.camera.recording;

import android.media.Image;
import android.media.ImageReader;

import kotlin.jvm.internal.Ref;

import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

/** Feeds each camera frame of the broadcaster's reader to its WebRTC video source as NV21. */
public final class FrameListener implements ImageReader.OnImageAvailableListener {
    public final WebRtcBroadcaster broadcaster;
    public final Ref.LongRef startTime;

    public FrameListener(WebRtcBroadcaster broadcaster, Ref.LongRef startTime) {
        this.broadcaster = broadcaster;
        this.startTime = startTime;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Only the newest frame is taken, so older queued frames are dropped.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            if (broadcaster.released) {
                return;
            }
            long now = System.nanoTime();
            // The first frame sets the base, so frame timestamps are nanoseconds since that frame.
            if (startTime.element == 0) {
                startTime.element = now;
            }
            NV21Buffer buffer = new NV21Buffer(WebRtcBroadcaster.yuv420ToNv21(image), image.getWidth(), image.getHeight(), null);
            // The rotation is read for every frame, so a turn of the device applies at once.
            int rotation = ((Number) broadcaster.reporter.invoke()).intValue();
            VideoFrame frame = new VideoFrame(buffer, rotation, now - startTime.element);
            broadcaster.videoSource.getCapturerObserver().onFrameCaptured(frame);
            // The frame is released after the observer call, and the image is always closed so the
            // reader does not run out of buffers.
            frame.release();
        } finally {
            image.close();
        }
    }
}
