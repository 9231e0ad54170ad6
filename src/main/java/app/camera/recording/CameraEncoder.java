package app.camera.recording;

import android.app.Application;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioRecord;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * The Go Live camera pipeline on Camera2: one capture session feeds the preview, the H.264 encoder's
 * input surface, the 320x180 motion reader (premium) and the WebRTC broadcaster's reader. Encoded video
 * goes to the frame sink (the local P2P stream) and to the muxers of a user recording (liveMuxer) and of
 * a motion clip. All camera and muxer work runs on cameraHandler; audio runs on audioHandler.
 */
public final class CameraEncoder {
    private static final String TAG = "CameraEncoder";
    /** Length of a motion clip. */
    static final long MOTION_CLIP_US = 15_000_000L;

    public final Application app;
    public final int width;
    public final int height;
    public final Function0<?> onMotion;
    public final Function0<?> onSound;
    public final Function3<Object, Object, Object, ?> frameSink;

    public volatile Surface previewSurface;
    public volatile boolean frontCamera;
    public MediaCodec videoCodec;
    public Surface inputSurface;
    /**
     * The audio sample rate is fixed at 44100 Hz.
     */
    public final int sampleRate = 44100;
    public volatile AudioRecord audioRecord;
    public volatile MediaCodec audioCodec;
    public ImageReader motionReader;
    /** Non-null while a user recording runs. */
    public volatile MediaMuxer liveMuxer;

    public final HandlerThread cameraThread = new HandlerThread("camera");
    public final HandlerThread audioThread = new HandlerThread("audio");
    public final Handler cameraHandler;
    public final Handler audioHandler;

    MediaFormat videoFormat;
    MediaFormat audioFormat;
    byte[] codecConfig;
    Surface webRtcSurface;
    CameraDevice camera;
    CameraCaptureSession session;
    String cameraId;
    boolean dropMotionOutput;
    /**
     * Set by release() on the caller's thread and read on the camera and audio threads.
     */
    volatile boolean released;

    File liveFile;
    final Track live = new Track();
    MediaMuxer motionMuxer;
    File motionFile;
    Function1<Object, ?> motionDone;
    final Track motion = new Track();
    /**
     * -1 until the clip's first key frame is written.
     */
    long motionStartUs = -1;

    /** Track indices and state of one muxer. */
    static final class Track {
        /**
         * -1 means no track was added to this muxer.
         */
        int video = -1;
        int audio = -1;
        boolean started;
        boolean keySeen;

        void reset() {
            video = -1;
            audio = -1;
            started = false;
            keySeen = false;
        }
    }

    public CameraEncoder(Application app, Surface preview, int width, int height, Function0<?> onMotion,
            Function0<?> onSound, Function3<Object, Object, Object, ?> frameSink) {
        this.app = app;
        this.previewSurface = preview;
        this.width = width;
        this.height = height;
        this.onMotion = onMotion;
        this.onSound = onSound;
        this.frameSink = frameSink;
        cameraThread.start();
        audioThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        audioHandler = new Handler(audioThread.getLooper());
    }

    /** Opens the camera (back by default) and starts the capture session. */
    public void start() {
        // All camera and session state is touched only on cameraHandler.
        cameraHandler.post(this::openCamera);
    }

    void openCamera() {
        // release() may have run before this posted task.
        if (released) {
            return;
        }
        try {
            CameraManager manager = (CameraManager) SystemServices.getCameraManager(app);
            cameraId = findCamera(manager, frontCamera);
            if (cameraId == null) {
                Log.w(TAG, "no camera");
                return;
            }
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    // Opening is asynchronous; a release in between leaves the device to be closed
                    // here.
                    if (released) {
                        device.close();
                        return;
                    }
                    camera = device;
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    // Clear only the current device, so a stale device's disconnect after a switch
                    // cannot drop the new one.
                    if (camera == device) {
                        camera = null;
                    }
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    Log.e(TAG, "camera error " + error);
                    onDisconnected(device);
                }
            }, cameraHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "openCamera failed: " + e.getMessage());
        }
    }

    static String findCamera(CameraManager manager, boolean front) throws CameraAccessException {
        String[] ids = manager.getCameraIdList();
        int facing = front ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        for (String id : ids) {
            Integer f = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (f != null && f == facing) {
                return id;
            }
        }
        // Falls back to the first camera when none has the requested facing; null only when there
        // is no camera.
        return ids.length > 0 ? ids[0] : null;
    }

    /** (Re)builds the capture session with the current outputs; runs on cameraHandler. */
    void createSession() {
        CameraDevice device = camera;
        if (device == null || released) {
            return;
        }
        // The old session is closed before the new one is built, since a device runs one session
        // at a time.
        if (session != null) {
            session.close();
            session = null;
        }
        final List<Surface> outputs = new ArrayList<>();
        // After a failed four-stream configure the motion reader stays out; the code shown here
        // never clears dropMotionOutput.
        Surface motionSurface = motionReader != null && !dropMotionOutput ? motionReader.getSurface() : null;
        for (Surface s : new Surface[] {previewSurface, inputSurface, motionSurface, webRtcSurface}) {
            if (s != null) {
                outputs.add(s);
            }
        }
        // With no outputs yet, for example the preview gone and no encoder surface, no session is
        // made.
        if (outputs.isEmpty()) {
            return;
        }
        try {
            device.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    // The device changed while this session was configuring (a switch), so this
                    // session is stale.
                    if (camera != device) {
                        s.close();
                        return;
                    }
                    session = s;
                    try {
                        CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        for (Surface out : outputs) {
                            request.addTarget(out);
                        }
                        request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(30, 30));
                        s.setRepeatingRequest(request.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "repeating request failed: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    // Four streams exceed what many devices guarantee: retry without the motion reader.
                    if (outputs.size() > 3 && !dropMotionOutput) {
                        // Set before the retry so the retry has at most three outputs and never
                        // retries again.
                        dropMotionOutput = true;
                        createSession();
                    } else {
                        Log.e(TAG, "capture session failed");
                    }
                }
            }, cameraHandler);
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "createCaptureSession failed: " + e.getMessage());
        }
    }

    /** Swaps the preview output (null while the view is gone) without touching the encoder. */
    public void setPreviewSurface(Surface surface) {
        previewSurface = surface;
        // Callers may be on any thread; the rebuild runs on the camera thread.
        cameraHandler.post(this::createSession);
    }

    /** Adds the WebRTC broadcaster's reader as a camera output (EncoderTask 2). */
    void setWebRtcSurface(Surface surface) {
        webRtcSurface = surface;
        // Already on cameraHandler (EncoderTask 2), so the session is rebuilt directly.
        createSession();
    }

    /** Front/back swap with the same outputs (EncoderTask 1). */
    void switchCamera() {
        // Toggled before reopening so findCamera picks the new facing; the outputs are kept.
        frontCamera = !frontCamera;
        closeCamera();
        openCamera();
    }

    void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    /** Rotation in degrees from the sensor orientation, lens facing and display rotation. */
    public int getOrientationHint() {
        try {
            CameraManager manager = (CameraManager) SystemServices.getCameraManager(app);
            // Before a camera is open, the requested facing decides.
            String id = cameraId != null ? cameraId : findCamera(manager, frontCamera);
            if (id == null) {
                return 0;
            }
            Integer sensor = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION);
            int degrees = ((WindowManager) SystemServices.getWindowManager(app)).getDefaultDisplay().getRotation() * 90;
            int s = sensor != null ? sensor : 0;
            // Sensor 90 with display rotation 1 (90 degrees) gives (90-90+360)%360=0 for the back
            // lens and (90+90)%360=180 for the front.
            return frontCamera ? (s + degrees) % 360 : (s - degrees + 360) % 360;
        } catch (Exception e) {
            return 0;
        }
    }

    // ── Encoded output ──────────────────────────────────────────────────────

    /** A video access unit from the encoder (VideoCodecCallback, on cameraHandler). */
    void writeVideo(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Copied because the buffer goes back to the codec once the callback returns.
        byte[] data = new byte[info.size];
        buffer.position(info.offset);
        buffer.get(data, 0, info.size);
        boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
        boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        try {
            if (config) {
                // Codec config goes to the frame sink only; the muxers get it through the output
                // format.
                codecConfig = data;
            } else if (key && codecConfig != null) {
                // SPS/PPS come once; repeat them before each key frame so late peers can decode.
                frameSink.invoke(codecConfig, info.presentationTimeUs, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            }
            frameSink.invoke(data, info.presentationTimeUs, info.flags);
        } catch (RuntimeException e) {
            Log.w(TAG, "frame sink failed: " + e.getMessage());
        }
        if (config) {
            return;
        }
        // The audio thread writes the same muxers, and start and stop take the same lock.
        synchronized (this) {
            write(liveMuxer, live, true, data, info, key);
            if (motionMuxer != null && motion.started) {
                write(motionMuxer, motion, true, data, info, key);
                // The clip's 15 s count starts at its first written key frame.
                if (motion.keySeen && motionStartUs < 0) {
                    motionStartUs = info.presentationTimeUs;
                }
                // A clip starting at 2_000_000 us ends on the first frame at or after 17_000_000
                // us.
                if (motionStartUs >= 0 && info.presentationTimeUs - motionStartUs >= MOTION_CLIP_US) {
                    finishMotion();
                }
            }
        }
    }

    /** An AAC unit (AudioCodecCallback, on audioHandler). */
    void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // AAC config and empty buffers are skipped; the muxer gets the config from the audio
        // format.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || info.size == 0) {
            return;
        }
        byte[] data = new byte[info.size];
        buffer.position(info.offset);
        buffer.get(data, 0, info.size);
        synchronized (this) {
            write(liveMuxer, live, false, data, info, false);
            write(motionMuxer, motion, false, data, info, false);
        }
    }

    private static void write(MediaMuxer muxer, Track track, boolean video, byte[] data, MediaCodec.BufferInfo info,
            boolean key) {
        if (muxer == null || !track.started) {
            return;
        }
        if (video && key) {
            track.keySeen = true;
        }
        // Samples before the first key frame cannot be decoded, so they are dropped.
        int index = video ? track.video : track.audio;
        // Audio is dropped too until the first video key frame, so both tracks start together;
        // index < 0 means the track was never added.
        if (!track.keySeen || index < 0) {
            return;
        }
        MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
        // Offset 0 because data is a copy that starts at the sample.
        out.set(0, data.length, info.presentationTimeUs, info.flags);
        try {
            muxer.writeSampleData(index, ByteBuffer.wrap(data), out);
        } catch (RuntimeException e) {
            Log.w(TAG, "writeSampleData failed: " + e.getMessage());
        }
    }

    /** The encoder's output format is known (VideoCodecCallback): start muxers waiting for it. */
    synchronized void onVideoFormat(MediaFormat format) {
        // Kept so that muxers created later can add the video track.
        videoFormat = format;
        startMuxer(liveMuxer, live);
        startMuxer(motionMuxer, motion);
    }

    synchronized void onAudioFormat(MediaFormat format) {
        audioFormat = format;
    }

    private void startMuxer(MediaMuxer muxer, Track track) {
        // A muxer created before the encoder reports its format waits here until onVideoFormat.
        if (muxer == null || track.started || videoFormat == null) {
            return;
        }
        track.video = muxer.addTrack(videoFormat);
        // Audio is added only if its format is already known. A MediaMuxer takes no tracks after
        // start(), so such a file has no audio.
        if (audioCodec != null && audioFormat != null) {
            track.audio = muxer.addTrack(audioFormat);
        }
        muxer.start();
        track.started = true;
        // Asks for a key frame now so writing starts without waiting for the next periodic one.
        requestSyncFrame();
    }

    private void requestSyncFrame() {
        MediaCodec codec = videoCodec;
        if (codec == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            codec.setParameters(params);
        } catch (RuntimeException e) {
            Log.w(TAG, "sync frame request failed: " + e.getMessage());
        }
    }

    private MediaMuxer newMuxer(File file) throws java.io.IOException {
        MediaMuxer muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The orientation hint must be set before the muxer starts.
        muxer.setOrientationHint(getOrientationHint());
        return muxer;
    }

    /** Starts the user recording into file (EncoderTask 0). */
    synchronized void startLive(File file) {
        // A second start while a recording runs is ignored.
        if (liveMuxer != null || released) {
            return;
        }
        try {
            live.reset();
            liveFile = file;
            liveMuxer = newMuxer(file);
            startMuxer(liveMuxer, live);
        } catch (Exception e) {
            Log.e(TAG, "start recording failed: " + e.getMessage());
            // Cleared so a later start is not blocked.
            liveMuxer = null;
        }
    }

    /** Ends the user recording (EncoderTask 3) and returns its file. */
    synchronized File stopLive() {
        MediaMuxer muxer = liveMuxer;
        liveMuxer = null;
        finish(muxer, live);
        return liveFile;
    }

    /** Starts a motion clip (CameraTask 0); a trigger while a clip runs is ignored. */
    synchronized void startMotion(File file, Function1<Object, ?> done) {
        if (motionMuxer != null || released) {
            return;
        }
        try {
            motion.reset();
            motionStartUs = -1;
            motionFile = file;
            motionDone = done;
            motionMuxer = newMuxer(file);
            startMuxer(motionMuxer, motion);
        } catch (Exception e) {
            Log.e(TAG, "motion clip failed: " + e.getMessage());
            motionMuxer = null;
        }
    }

    synchronized void finishMotion() {
        MediaMuxer muxer = motionMuxer;
        motionMuxer = null;
        if (muxer == null) {
            return;
        }
        // Read before finish() resets the track.
        boolean written = motion.keySeen;
        finish(muxer, motion);
        Function1<Object, ?> done = motionDone;
        motionDone = null;
        // The callback runs only if a key frame was written, since a clip without one has no
        // decodable video.
        if (written && done != null) {
            done.invoke(motionFile);
        }
    }

    private static void finish(MediaMuxer muxer, Track track) {
        if (muxer == null) {
            return;
        }
        try {
            // stop() on a muxer that never started throws, so it is only called after start.
            if (track.started) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "muxer stop failed: " + e.getMessage());
        }
        muxer.release();
        track.reset();
    }

    /** Tears everything down: muxers (finalised), camera, codecs, audio, readers and threads. */
    public void release() {
        if (released) {
            return;
        }
        // Set before posting, so queued openCamera and createSession tasks and pending onOpened
        // callbacks bail out.
        released = true;
        // Teardown runs on the camera thread after work already queued there.
        cameraHandler.post(() -> {
            synchronized (this) {
                finish(liveMuxer, live);
                liveMuxer = null;
                finish(motionMuxer, motion);
                motionMuxer = null;
            }
            closeCamera();
            AudioRecord record = audioRecord;
            audioRecord = null;
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                }
                record.release();
            }
            // stop() may throw on a codec that never started; release() still runs.
            for (MediaCodec codec : new MediaCodec[] {audioCodec, videoCodec}) {
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (RuntimeException ignored) {
                    }
                    codec.release();
                }
            }
            audioCodec = null;
            videoCodec = null;
            if (motionReader != null) {
                motionReader.close();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            // quitSafely lets queued messages run first, then the threads end.
            audioThread.quitSafely();
            cameraThread.quitSafely();
        });
    }

    /** From GoLiveViewModel.onCleared: finalises active muxers, then releases. */
    public void stopAll() {
        release();
    }
}
