/*
 * Connects the preview TextureView's surface lifecycle to the view model's single camera encoder,
 * held in `proxy`. The activity's `previewSurface` and the encoder's preview target are kept in
 * step. On the first available surface it builds the video codec, optionally the audio path and a
 * motion ImageReader. It then starts the encoder and launches `StartWebRtcAction` on the IO
 * dispatcher. Later surfaces only re-point the preview. When the surface is destroyed, the preview
 * is released, and the encoder survives unless the activity is finishing.
 */
package app.media;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.AudioRecord;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import app.camera.recording.AudioCodecCallback;
import app.camera.recording.CameraEncoder;
import app.camera.recording.ImageAvailableListener;
import app.camera.recording.SystemServices;
import app.camera.recording.VideoCodecCallback;

import com.braritia.ui.GoLiveActivity;

import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Liga o [CameraEncoder] à textura do preview: reaproveita o encoder que já
 * existe ou cria um novo (vídeo H.264 e, com permissão, áudio AAC) e arranca
 * o broadcaster WebRTC. Quando a textura é destruída, o encoder só é
 * liberado se a activity estiver terminando.
 */
public final class GoLiveSurfaceListener implements TextureView.SurfaceTextureListener {
    // Informa a câmera ativa à UI apenas no primeiro frame desenhado.
    public boolean firstFrameSeen;
    public final GoLiveActivity activity;

    public GoLiveSurfaceListener(GoLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        try {
            GoLiveActivity activity = this.activity;
            CameraEncoder encoder = activity.getViewModel().proxy;
            if (encoder != null) {
                // Encoder já existe: só religa o preview na nova superfície.
                st.setDefaultBufferSize(encoder.width, encoder.height);
                Surface surface = new Surface(st);
                // The surface is stored on the activity so onSurfaceTextureDestroyed can release
                // it, and on the encoder so it can draw to it.
                activity.previewSurface = surface;
                encoder.previewSurface = surface;
                encoder.setPreviewSurface(surface);
                activity.setPreviewVisible(encoder.frontCamera);
            } else {
                // A new encoder's preview buffer takes its size from the local server's frame
                // dimensions, while the codec uses videoWidth and videoHeight.
                st.setDefaultBufferSize(activity.getViewModel().localServer.frameWidth, activity.getViewModel().localServer.frameHeight);
                Surface surface = activity.previewSurface = new Surface(st);
                GoLiveViewModel viewModel = activity.getViewModel();
                CameraEncoder previous = viewModel.proxy;
                if (previous != null) {
                    previous.release();
                }
                // Proxy is cleared before construction, so if the constructor throws, no released
                // encoder remains in the view model.
                viewModel.proxy = null;
                boolean premium = viewModel.prefs.getBoolean("premium", false);
                Application application = viewModel.getApplication();
                // Non-premium users pass null for both alert callbacks, so no clips or alert
                // messages are produced for them.
                AlertAction motionAlert = premium ? new AlertAction(viewModel, 0) : null;
                AlertAction soundAlert = premium ? new AlertAction(viewModel, 1) : null;
                // Each encoded frame is handed to EncryptStep kind 0, which encrypts and
                // broadcasts it to local viewers.
                EncryptStep frameSink = new EncryptStep(0, viewModel);
                int videoWidth = viewModel.videoWidth;
                int videoHeight = viewModel.videoHeight;
                CameraEncoder created = new CameraEncoder(application, surface, videoWidth, videoHeight, motionAlert, soundAlert, frameSink);
                // The encoder is published before codec setup. StartWebRtcAction and the other
                // callbacks find it through proxy.
                viewModel.proxy = created;
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
                // Widths of 1280 or more get 4,000,000 bps. For example, 1920 gets 4 Mbps, while
                // 640 gets 1,500,000.
                format.setInteger("bitrate", videoWidth >= 1280 ? 4000000 : 1500000);
                format.setInteger("frame-rate", 30);
                // The interval is in seconds, so at 30 fps a keyframe is requested about every 30
                // frames.
                format.setInteger("i-frame-interval", 1);
                format.setInteger("color-format", 2130708361);
                MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
                created.videoCodec = codec;
                VideoCodecCallback videoCallback = new VideoCodecCallback(created);
                Handler cameraHandler = created.cameraHandler;
                // Codec callbacks are delivered on the camera handler's thread, the same thread
                // that receives posted recording tasks.
                codec.setCallback(videoCallback, cameraHandler);
                codec.configure(format, null, null, 1);
                // MediaCodec only allows createInputSurface after configure and before start, so
                // these three calls must stay in this order.
                created.inputSurface = codec.createInputSurface();
                codec.start();
                int sampleRate = created.sampleRate;
                // A non-zero permission result leaves the encoder video-only. Nothing else in
                // startup depends on audio.
                if (SystemServices.recordAudioPermission(application) != 0) {
                    Log.w("CameraEncoder", "RECORD_AUDIO permission not granted \u2014 no audio");
                } else {
                    try {
                        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
                        // getMinBufferSize returns a zero or negative error code when the
                        // parameters are not supported. In that case audio is skipped.
                        if (minBufferSize <= 0) {
                            Log.w("CameraEncoder", "AudioRecord not available");
                        } else {
                            int recordRate = created.sampleRate;
                            // The buffer is four times the minimum, for example 3584 becomes
                            // 14336. The same size is used as the codec's max-input-size, so one
                            // read fits one input buffer.
                            int bufferSize = minBufferSize * 4;
                            AudioRecord record = new AudioRecord(1, recordRate, 16, 2, bufferSize);
                            // A recorder that did not reach the expected state is released at once
                            // so its native resources are freed.
                            if (record.getState() != 1) {
                                record.release();
                                Log.w("CameraEncoder", "AudioRecord init failed");
                            } else {
                                created.audioRecord = record;
                                MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 1);
                                audioFormat.setInteger("bitrate", 96000);
                                audioFormat.setInteger("aac-profile", 2);
                                audioFormat.setInteger("max-input-size", bufferSize);
                                MediaCodec audioCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
                                created.audioCodec = audioCodec;
                                audioCodec.setCallback(new AudioCodecCallback(created, minBufferSize, record), created.audioHandler);
                                audioCodec.configure(audioFormat, null, null, 1);
                                audioCodec.start();
                                // Recording starts only after the audio codec is configured and
                                // running.
                                record.startRecording();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the audio path tears down whatever part was created and
                        // clears the fields. Video encoding continues without audio.
                        Log.e("CameraEncoder", "startAudio failed: " + e.getMessage());
                        AudioRecord record = created.audioRecord;
                        if (record != null) {
                            record.release();
                        }
                        created.audioRecord = null;
                        try {
                            MediaCodec audioCodec = created.audioCodec;
                            if (audioCodec != null) {
                                audioCodec.release();
                            }
                        } catch (Exception ignored) {}
                        created.audioCodec = null;
                    }
                }
                // The 320x180 reader holds at most 2 images and delivers them on the camera
                // handler. It is created only when the encoder has a motion callback.
                if (created.onMotion != null) {
                    ImageReader reader = ImageReader.newInstance(320, 180, 35, 2);
                    created.motionReader = reader;
                    reader.setOnImageAvailableListener(new ImageAvailableListener(created), cameraHandler);
                }
                // start runs after the video codec, optional audio and motion reader are all in
                // place.
                created.start();
                GoLiveViewModel current = activity.getViewModel();
                StartWebRtcAction startWebRtc = new StartWebRtcAction(current, null);
                // Launched in viewModelScope, so WebRTC startup is cancelled with the view model,
                // and the IO dispatcher keeps its network calls off the UI thread.
                BuildersKt.launch(ViewModelKt.getViewModelScope(current), Dispatchers.getIO(), CoroutineStart.DEFAULT, startWebRtc);
                CameraEncoder started = activity.getViewModel().proxy;
                if (started != null) {
                    activity.setPreviewVisible(started.frontCamera);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        GoLiveActivity activity = this.activity;
        Surface surface = activity.previewSurface;
        if (surface != null) {
            surface.release();
        }
        activity.previewSurface = null;
        if (activity.isFinishing()) {
            GoLiveViewModel viewModel = activity.getViewModel();
            CameraEncoder encoder = viewModel.proxy;
            if (encoder != null) {
                encoder.release();
            }
            viewModel.proxy = null;
        } else {
            CameraEncoder encoder = activity.getViewModel().proxy;
            if (encoder != null) {
                encoder.previewSurface = null;
                encoder.setPreviewSurface(null);
            }
        }
        // Returning true lets the framework release the SurfaceTexture itself and stop sending
        // callbacks for it.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture st) {
        // Nothing in this class resets the flag, so only the first frame after construction
        // updates the preview state.
        if (!firstFrameSeen) {
            GoLiveActivity activity = this.activity;
            CameraEncoder encoder = activity.getViewModel().proxy;
            if (encoder != null) {
                activity.setPreviewVisible(encoder.frontCamera);
            }
            firstFrameSeen = true;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
