/*
 * Streams one video track to any number of WebRTC viewers. start() builds the peer-connection
 * factory, a video source fed by hand rather than by a capturer, and an ImageReader whose surface
 * is exposed through surface; each image arriving on the reader thread goes to a FrameListener,
 * while a WebSocket with a SignalingListener carries signaling. Each viewer's "offer" creates a
 * separate PeerConnection stored in connections under its session id, which later "ice-viewer" and
 * "viewer-left" messages look up, and each change in viewer count is posted to the main thread
 * through DispatchRunnable. stop() closes signaling, every connection, the reader, its thread, the
 * factory and EGL.
 */
package app.camera.recording;

import app.media.ActivityCallback;

import android.app.Application;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * WebRTC broadcaster that feeds frames from an ImageReader surface into a video track,
 * streams it to viewers via WebRTC, and handles signaling over a WebSocket.
 */
public final class WebRtcBroadcaster {

    public final Application application;
    public final String signalingUrl;
    public final int width;
    public final int height;
    public final String turnUrl;
    public final String turnUsername;
    public final String turnPassword;

    public ActivityCallback listener;
    /**
     * Created in the constructor; its context backs the encoder and decoder factories built in
     * start(), and it is released last in stop().
     */
    public final EglBase eglBase;

    public PeerConnectionFactory factory;
    public VideoSource videoSource;
    public VideoTrack videoTrack;

    public ImageReader imageReader;
    public Surface imageReaderSurface;
    /** The reader surface the encoder adds as a camera output (StartWebRtcAction). */
    public Surface surface;
    /**
     * Set first in stop(); volatile so the write is seen by other threads without locking.
     */
    public volatile boolean released;

    /**
     * Started in the constructor, so the thread exists even if start() is never called; stop()
     * quits it.
     */
    public final HandlerThread readerThread;
    public final Handler readerHandler;

    /**
     * One entry per viewer whose PeerConnection was created, keyed by the viewer's session id; its
     * size is the viewer count posted through DispatchRunnable.
     */
    public final ConcurrentHashMap<String, PeerConnection> connections = new ConcurrentHashMap<>();
    /**
     * Null until start() and again once stop() runs; send() drops messages while it is null.
     */
    public WebSocket signaling;

    public final OkHttpClient requestClient = new OkHttpClient();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Function0<?> reporter;

    public WebRtcBroadcaster(Application application, String signalingWsUrl, int width, int height,
            String turnUrl, String turnUsername, String turnPassword) {
        this.application = application;
        this.signalingUrl = signalingWsUrl;

        this.width = width;
        this.height = height;
        this.turnUrl = turnUrl;
        this.turnUsername = turnUsername;
        this.turnPassword = turnPassword;

        this.eglBase = EglBase.create();

        this.readerThread = new HandlerThread("WebRtcReader");
        this.readerThread.start();
        this.readerHandler = new Handler(this.readerThread.getLooper());

        this.reporter = new ZeroProvider();
    }

    /**
     * Dispatches one parsed signaling message by its type; any throwable, including a
     * JSONException from a missing key, is rethrown unchanged.
     */
    public static final void handleSignalingMessage(WebRtcBroadcaster broadcaster, JSONObject event) {
        try {
            String type = event.optString("type");
            // optString yields an empty string for a missing type, which reaches the default
            // branch and is ignored.
            if (type == null) return;

            switch (type) {
                case "ice-viewer": {
                    String sessionId = event.getString("session_id");
                    JSONObject ice = new JSONObject(event.getString("payload"));
                    // A candidate whose session has no connection yet, or whose viewer has left,
                    // is dropped rather than buffered.
                    PeerConnection pc = broadcaster.connections.get(sessionId);
                    if (pc != null) {
                        pc.addIceCandidate(new IceCandidate(
                                ice.getString("sdpMid"),
                                ice.getInt("sdpMLineIndex"),
                                ice.getString("candidate")));
                    }
                    break;
                }
                case "offer": {
                    String sessionId = event.getString("session_id");
                    String sdp = event.getString("payload");
                    // The connection is registered and given the video track before the offer is
                    // applied; a second offer with the same session id replaces the earlier map
                    // entry.
                    PeerConnection pc = broadcaster.createPeerConnectionForViewer(sessionId);
                    if (pc == null) {
                        break;
                    }
                    // RemoteOfferObserver receives the result of applying the offer, along with
                    // the connection and session id.
                    pc.setRemoteDescription(new RemoteOfferObserver(broadcaster, pc, sessionId),
                            new SessionDescription(SessionDescription.Type.OFFER, sdp));
                    break;
                }
                case "viewer-joined":
                    Log.d("WebRtcBroadcaster", "viewer joined: " + event.optString("session_id"));
                    break;
                case "viewer-left": {
                    String sessionId = event.optString("session_id");
                    // Removing before disposing means later messages for this session find
                    // nothing; a failure while disposing is caught so the log and count update
                    // still run.
                    PeerConnection pc = broadcaster.connections.remove(sessionId);
                    if (pc != null) {
                        try {
                            pc.dispose();
                        } catch (Throwable e) {
                            S2.d_2.l(e);
                        }
                    }
                    Log.d("WebRtcBroadcaster", "viewer left: " + sessionId);
                    // The count is read after removal: with two viewers, one leaving posts 1.
                    broadcaster.mainHandler.post(new DispatchRunnable(broadcaster, broadcaster.connections.size(), 0));
                    break;
                }
                default:
                    break;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final void sendMessage(String type, String deviceTag) {
        try {
            JSONObject message = new JSONObject();
            message.put("type", type);
            // payload is added only for a non-empty deviceTag, so sendMessage(type, "") sends just
            // the type; a null deviceTag throws, and that is rethrown unchecked.
            if (deviceTag.length() > 0) {
                message.put("payload", deviceTag);
            }
            send(message);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /** The answer path's name for [send]. */
    public final void sendJson(JSONObject message) {
        send(message);
    }

    public final void send(JSONObject message) {
        // Reading the field once keeps a concurrent stop() that nulls it from landing between the
        // check and the send.
        WebSocket ws = signaling;
        if (ws != null) {
            ws.send(message.toString());
        }
    }

    /**
     * Everything is built before the signaling socket opens last, so offers that arrive over it
     * find factory and videoTrack already set.
     */
    public final void start() {
        factory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(
                        eglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(
                        eglBase.getEglBaseContext()))
                .createPeerConnectionFactory();

        // Create video source (not a real camera, we feed it manually)
        videoSource = factory.createVideoSource(false);
        // Reports the source as successfully started, since no capturer exists to do so when
        // frames are pushed in by hand.
        videoSource.getCapturerObserver().onCapturerStarted(true);

        // ImageReader receives YUV frames that are converted and fed to the video source
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 4);
        imageReaderSurface = imageReader.getSurface();
        // Both fields hold the same Surface object.
        surface = imageReaderSurface;

        // A mutable long starting at 0, shared with the frame listener across its calls.
        Ref.LongRef startTime = new Ref.LongRef();
        // Images are delivered on the reader thread's handler, keeping that work off the main
        // thread.
        imageReader.setOnImageAvailableListener(new FrameListener(this, startTime), readerHandler);

        videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        videoTrack.setEnabled(true);

        // Connect to signaling server as broadcaster
        Request.Builder builder = new Request.Builder();
        builder.url(signalingUrl);
        Request request = builder.build();

        signaling = requestClient.newWebSocket(request, new SignalingListener(0, this));
    }

    /**
     * Uses a public STUN server plus the configured TURN server; returns null, registering
     * nothing, when the factory cannot create a connection.
     */
    private PeerConnection createPeerConnectionForViewer(
            String viewerSessionId) {
        List<PeerConnection.IceServer> iceServers = ArraysKt.asList(new PeerConnection.IceServer[]{
                PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
                PeerConnection.IceServer.builder(turnUrl)
                        .setUsername(turnUsername)
                        .setPassword(turnPassword)
                        .createIceServer()});

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        PeerConnection pc = factory.createPeerConnection(config, new BroadcasterPeerObserver(
                this, viewerSessionId));
        if (pc != null) {
            connections.put(viewerSessionId, pc);

            // Posted after the put, so the count includes this viewer: a first viewer posts 1.
            mainHandler.post(new DispatchRunnable(this, connections.size(), 0));

            // Add video track to peer connection
            List<String> streamIds = CollectionsKt.listOf("stream");
            // Every viewer's sender shares the one videoTrack, so each connection carries the same
            // frames.
            RtpSender sender = pc.addTrack(videoTrack, streamIds);
            // Set encoder parameters
            try {
                RtpParameters params = sender.getParameters();
                // Chosen by width only: a 1920-wide stream is capped at 2,500,000 bps and a
                // 640-wide one at 700,000 bps, both at 24 frames per second.
                int maxBitrate = width >= 1280 ? 2500000 : 700000; // 2.5Mbps HD, 700Kbps low
                for (RtpParameters.Encoding encoding : params.encodings) {
                    encoding.maxBitrateBps = maxBitrate;
                    encoding.maxFramerate = 24;
                }
                // Changes to the parameter copy take effect only once set back on the sender.
                sender.setParameters(params);
            } catch (Exception e) {
                Log.w("WebRtcBroadcaster", "could not set encoder parameters: " + e.getMessage());
            }
        }
        return pc;
    }

    /**
     * Ends the broadcast: closes signaling, every viewer's connection, the reader and the factory.
     */
    public final void stop() {
        released = true;
        WebSocket ws = signaling;
        // Cleared before closing so send() stops using the socket at once; 1000 is the WebSocket
        // normal-closure code.
        signaling = null;
        if (ws != null) {
            ws.close(1000, null);
        }
        // Connections are disposed before the factory that created them, and the map is then
        // cleared so no later message reaches a disposed one.
        for (PeerConnection pc : connections.values()) {
            pc.dispose();
        }
        connections.clear();
        if (imageReader != null) {
            imageReader.close();
        }
        // quitSafely lets messages already due on the reader thread finish before its looper
        // stops.
        readerThread.quitSafely();
        if (factory != null) {
            factory.dispose();
        }
        // EGL goes last because the factory's encoder and decoder were built on its context.
        eglBase.release();
    }

    /**
     * Packs a YUV_420_888 image into an NV21 array: the full-size Y plane followed by interleaved
     * V and U samples at half width and half height.
     */
    public static byte[] yuv420ToNv21(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane yp = image.getPlanes()[0];
        Image.Plane up = image.getPlanes()[1];
        Image.Plane vp = image.getPlanes()[2];
        ByteBuffer yBuf = yp.getBuffer();
        ByteBuffer uBuf = up.getBuffer();
        ByteBuffer vBuf = vp.getBuffer();
        int yStride = yp.getRowStride();
        int uvRowStride = up.getRowStride();
        int uvPixelStride = up.getPixelStride();

        int ySize = w * h;
        // Size is w*h*3/2; for example 640x480 gives 307,200 luma bytes plus 153,600 chroma bytes,
        // 460,800 in all.
        byte[] nv21 = new byte[ySize + (ySize / 2)];
        int pos = 0;
        // When rows carry no padding the Y plane is copied in one call; otherwise each row is read
        // from its stride offset, skipping the padding at the row end.
        if (yStride == w) {
            yBuf.position(0);
            yBuf.get(nv21, 0, ySize);
            pos = ySize;
        } else {
            for (int row = 0; row < h; ++row) {
                yBuf.position(row * yStride);
                yBuf.get(nv21, row * w, w);
            }
            pos = ySize;
        }
        int uvHeight = h / 2;
        int uvWidth = w / 2;
        // Both chroma buffers are copied out whole from their current position, so the offsets
        // below index into these arrays.
        byte[] uBytes = new byte[uBuf.remaining()];
        uBuf.get(uBytes);
        byte[] vBytes = new byte[vBuf.remaining()];
        vBuf.get(vBytes);
        for (int row = 0; row < uvHeight; ++row) {
            int uRowOffset = row * uvRowStride;
            for (int col = 0; col < uvWidth; ++col) {
                // The U plane's row and pixel strides index both planes, so the V plane must share
                // them; with pixel stride 2 and row stride 640, row 1 column 3 reads offset 646.
                int uvOffset = uRowOffset + col * uvPixelStride;
                // V is written before U because NV21 stores chroma as VU pairs.
                nv21[pos++] = vBytes[uvOffset];
                nv21[pos++] = uBytes[uvOffset];
            }
        }
        return nv21;
    }

    /**
     * Throws the given throwable unchanged without a checked-exception declaration; callers use
     * the throw rethrow(...) form.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

}
