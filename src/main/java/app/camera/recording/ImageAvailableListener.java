package app.camera.recording;

import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;

import java.nio.ByteBuffer;

/**
 * Motion detection on the 320x180 YUV frames (premium): the luma of each frame is compared with the
 * previous one; when more than MOTION_FRACTION of the pixels changed by more than PIXEL_DELTA, the
 * motion alert fires, at most once every MOTION_COOLDOWN_MS.
 */
public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    static final int PIXEL_DELTA = 25;
    static final double MOTION_FRACTION = 0.02;
    static final long MOTION_COOLDOWN_MS = 10_000L;

    public final CameraEncoder encoder;
    private byte[] previous;
    /**
     * Starts one cooldown in the past so the first motion fires at once.
     */
    private long lastMotionAt = -MOTION_COOLDOWN_MS;

    public ImageAvailableListener(CameraEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            byte[] luma = luma(image);
            // The first frame, or a size change, only stores a new baseline.
            if (previous != null && previous.length == luma.length && changed(previous, luma) > MOTION_FRACTION) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastMotionAt >= MOTION_COOLDOWN_MS && encoder.onMotion != null) {
                    lastMotionAt = now;
                    encoder.onMotion.invoke();
                }
            }
            // The baseline moves every frame, even during the cooldown, so each frame is compared
            // with the one just before it.
            previous = luma;
        } finally {
            image.close();
        }
    }

    /** The Y plane without row padding. */
    static byte[] luma(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int stride = plane.getRowStride();
        byte[] out = new byte[w * h];
        for (int row = 0; row < h; row++) {
            // The row stride can exceed the width, so only w bytes of each row are copied.
            buffer.position(row * stride);
            buffer.get(out, row * w, w);
        }
        return out;
    }

    /** Fraction of pixels whose luma moved by more than PIXEL_DELTA. */
    static double changed(byte[] a, byte[] b) {
        int count = 0;
        for (int i = 0; i < a.length; i++) {
            // Masked to compare luma as unsigned 0 to 255.
            if (Math.abs((a[i] & 0xff) - (b[i] & 0xff)) > PIXEL_DELTA) {
                count++;
            }
        }
        // At 320x180 there are 57600 pixels, so more than 1152 changed pixels (2%) count as
        // motion.
        return count / (double) a.length;
    }
}
