// Stand-in for org.webrtc.SurfaceViewRenderer (Google WebRTC Android library; its native code cannot load on a
// JVM, and there is no EGL). A SurfaceView that is a VideoSink: between init() and release() it keeps the latest
// frame, reports first frame / resolution changes to its RendererEvents, and draws the frame (NV21 converted to
// ARGB, rotated, mirrored if asked, fitted to the view) in onDraw, so a snapshot of the window shows the video.
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Object frameLock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean mirror;
    private boolean enableHardwareScaler;
    private VideoFrame pendingFrame;
    private Bitmap bitmap;
    private int bitmapRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The shared context is ignored here; WebRTC renders through EGL with it.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (frameLock) {
            if (initialized) {
                throw new IllegalStateException("Already initialized");
            }
            this.rendererEvents = rendererEvents;
            initialized = true;
            firstFrameRendered = false;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
        }
    }

    public void release() {
        synchronized (frameLock) {
            initialized = false;
            rendererEvents = null;
            dropFrame();
        }
        postInvalidate();
    }

    public void setMirror(boolean mirror) {
        synchronized (frameLock) {
            this.mirror = mirror;
        }
        postInvalidate();
    }

    public void setEnableHardwareScaler(boolean enabled) {
        synchronized (frameLock) {
            enableHardwareScaler = enabled;
        }
    }

    public void clearImage() {
        synchronized (frameLock) {
            dropFrame();
        }
        postInvalidate();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first;
        boolean resized;
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        synchronized (frameLock) {
            if (!initialized) {
                return;
            }
            frame.retain();
            if (pendingFrame != null) {
                pendingFrame.release();
            }
            pendingFrame = frame;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = width != frameWidth || height != frameHeight || frame.getRotation() != frameRotation;
            frameWidth = width;
            frameHeight = height;
            frameRotation = frame.getRotation();
            events = rendererEvents;
        }
        if (resized) {
            if (events != null) {
                events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(),
                        frame.getRotation());
            }
            post(this::updateSurfaceSize);
        }
        // This fires on receipt, before any drawing; WebRTC fires it once the first frame is
        // drawn.
        if (first && events != null) {
            events.onFirstFrameRendered();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap picture;
        int rotation;
        boolean mirrored;
        synchronized (frameLock) {
            if (pendingFrame != null) {
                bitmap = toBitmap(pendingFrame);
                bitmapRotation = pendingFrame.getRotation();
                pendingFrame.release();
                pendingFrame = null;
            }
            picture = bitmap;
            rotation = bitmapRotation;
            mirrored = mirror;
        }
        canvas.drawColor(Color.BLACK);
        if (picture == null) {
            return;
        }
        boolean sideways = rotation % 180 != 0;
        float shownWidth = sideways ? picture.getHeight() : picture.getWidth();
        float shownHeight = sideways ? picture.getWidth() : picture.getHeight();
        float scale = Math.min(getWidth() / shownWidth, getHeight() / shownHeight);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-picture.getWidth() / 2f, -picture.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(mirrored ? -scale : scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(picture, matrix, null);
    }

    /** With the hardware scaler the surface buffer takes the frame size, the view scales it. */
    private void updateSurfaceSize() {
        int width;
        int height;
        synchronized (frameLock) {
            // WebRTC crops this size to the view's aspect ratio and caps it at the view size; here
            // the rotated frame size is used as it is.
            if (!enableHardwareScaler || frameWidth == 0 || frameHeight == 0) {
                return;
            }
            width = frameWidth;
            height = frameHeight;
        }
        getHolder().setFixedSize(width, height);
    }

    private void dropFrame() {
        if (pendingFrame != null) {
            pendingFrame.release();
            pendingFrame = null;
        }
        bitmap = null;
    }

    /** NV21 to ARGB (BT.601); other buffer kinds show as grey of the frame's size. */
    private static Bitmap toBitmap(VideoFrame frame) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        int[] argb = new int[width * height];
        if (buffer instanceof NV21Buffer) {
            byte[] data = ((NV21Buffer) buffer).data;
            int ySize = width * height;
            for (int row = 0; row < height; row++) {
                int uvRow = ySize + (row >> 1) * width;
                for (int col = 0; col < width; col++) {
                    int y = (data[row * width + col] & 0xff) - 16;
                    int uvIndex = uvRow + (col & ~1);
                    int v = (data[uvIndex] & 0xff) - 128;
                    int u = (data[uvIndex + 1] & 0xff) - 128;
                    int c = 1192 * Math.max(y, 0);
                    int r = clamp((c + 1634 * v) >> 10);
                    int g = clamp((c - 833 * v - 400 * u) >> 10);
                    int b = clamp((c + 2066 * u) >> 10);
                    argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
        } else {
            java.util.Arrays.fill(argb, 0xff808080);
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
