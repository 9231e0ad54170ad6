/*
 * Plays a single broadcaster's stream into a SurfaceViewRenderer. start() initializes the renderer
 * on this object's EGL context, then builds a factory given only a video decoder factory, an
 * optional local audio track, one PeerConnection watched by ViewerPeerObserver and a signaling
 * WebSocket; incoming "answer" and "ice-broadcaster" messages feed that connection and "error"
 * messages go to errorHandler. The volatile streaming and ended flags are written by the observer
 * to call the listener and serverProvider, while disposed keeps close() from tearing down twice.
 * close() stops rendering, closes signaling, then disposes audio, the connection, the factory, the
 * renderer and EGL in that order.
 */
package app.camera.recording;

import app.media.ActivityActionFunction;
import app.media.WatchUiThreadAction;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import kotlin.collections.ArraysKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public final class WebRtcViewer {
    
    public final String signalingUrl;
    public final SurfaceViewRenderer renderer;
    public final String turnUrl;
    public final String turnUsername;
    public final String turnPassword;
    public final boolean audioEnabled;
    public final WatchUiThreadAction listener;
    public final LazyProvider serverProvider;
    public final ActivityActionFunction errorHandler;
    
    public final EglBase eglBase;

    public PeerConnectionFactory factory;
    /**
     * Set to null by close() so signaling messages handled afterwards skip it.
     */
    public PeerConnection peerConnection;
    public AudioTrack audioTrack;
    public AudioSource audioSource;
    /**
     * Set by ViewerPeerObserver when a remote video track arrives; close() detaches the renderer
     * from it.
     */
    public VideoTrack remoteVideoTrack;

    /**
     * Written by ViewerPeerObserver: streaming once playback starts, ended once its
     * connection-state handling ends the stream.
     */
    public volatile boolean ended;
    public volatile boolean streaming;
    public volatile boolean disposed;

    public WebSocket signaling;

    public final OkHttpClient requestClient = new OkHttpClient();

    public WebRtcViewer(String signalingWsUrl, SurfaceViewRenderer renderer, String turnUrl,
            String turnUsername, String turnPassword, boolean audioEnabled, WatchUiThreadAction listener,
            LazyProvider serverProvider, ActivityActionFunction errorHandler) {
        this.signalingUrl = signalingWsUrl;
        this.renderer = renderer;
        this.turnUrl = turnUrl;
        this.turnUsername = turnUsername;
        this.turnPassword = turnPassword;
        this.audioEnabled = audioEnabled;
        this.listener = listener;
        this.serverProvider = serverProvider;
        this.errorHandler = errorHandler;
        this.eglBase = EglBase.create();
    }

    public final void start() {
        // The renderer must be initialized on the shared EGL context before any frame is sunk into
        // it.
        renderer.init(eglBase.getEglBaseContext(), null);
        renderer.setMirror(false);
        renderer.setEnableHardwareScaler(true);

        factory = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                .createPeerConnectionFactory();

        if (audioEnabled) {
            // Audio setup failures are caught so viewing continues without audio; audioTrack then
            // stays null.
            try {
                audioSource = factory.createAudioSource(new MediaConstraints());
                AudioTrack track = factory.createAudioTrack("ARDAMSa0", audioSource);
                track.setEnabled(false); // local audio track stays disabled
                audioTrack = track;
            } catch (Throwable e) {
                S2.d_2.l(e);
            }
        }

        List<PeerConnection.IceServer> iceServers = ArraysKt.asList(new PeerConnection.IceServer[]{
                PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
                PeerConnection.IceServer.builder(turnUrl)
                        .setUsername(turnUsername)
                        .setPassword(turnPassword)
                        .createIceServer()});

        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        // May be null; the signaling handlers and close() check for that before use.
        peerConnection = factory.createPeerConnection(config, new ViewerPeerObserver(this));

        // Connect to signaling server as viewer
        Request.Builder builder = new Request.Builder();
        builder.url(signalingUrl);
        Request request = builder.build();
        signaling = requestClient.newWebSocket(request, new SignalingListener(1, this));
    }

    /**
     * Unlike the broadcaster's handler, JSON errors such as a missing payload reach the caller as
     * JSONException; a missing type becomes an empty string, and unknown types are ignored.
     */
    public static final void handleSignalingMessage(WebRtcViewer viewer, JSONObject event)
            throws JSONException {

        String type = event.optString("type");
        if (type == null) return;

        switch (type) {
            case "answer": {
                String sdp = event.getString("payload");
                PeerConnection pc = viewer.peerConnection;
                if (pc != null) {
                    pc.setRemoteDescription(new SdpLogger("setRemoteAnswer", 0),
                            new SessionDescription(SessionDescription.Type.ANSWER, sdp));
                }
                break;
            }
            case "ice-broadcaster": {
                JSONObject ice = new JSONObject(event.getString("payload"));
                PeerConnection pc = viewer.peerConnection;
                if (pc != null) {
                    pc.addIceCandidate(new IceCandidate(
                            ice.getString("sdpMid"),
                            ice.getInt("sdpMLineIndex"),
                            ice.getString("candidate")));
                }
                break;
            }
            case "error":
                // Falls back to "Unknown error" when the message has no payload.
                String errorMessage = event.optString("payload", "Unknown error");
                viewer.errorHandler.invoke(errorMessage);
                break;
        }
    }

    /**
     * Most teardown steps have their own try, so one failure does not skip the rest.
     */
    public final void close() {
        // Ensure dispose runs exactly once
        if (disposed) return;
        disposed = true;

        try {
            // Rendering stops first: audio is muted, the renderer is detached from the remote
            // track and cleared, so no frame reaches it while the rest is disposed.
            MediaStreamTrack at = audioTrack;
            if (at != null) at.setEnabled(false);
        } catch (Throwable e) { S2.d_2.l(e); }

        try {
            VideoTrack vt = remoteVideoTrack;
            if (vt != null) vt.removeSink(renderer);
        } catch (Throwable e) { S2.d_2.l(e); }

        try { renderer.clearImage(); } catch (Throwable e) { S2.d_2.l(e); }

        WebSocket ws = signaling;
        if (ws != null) ws.close(1000, null);

        // The audio track and source are disposed before the factory that created them.
        try { if (audioTrack != null) audioTrack.dispose(); } catch (Throwable e) {
            S2.d_2.l(e);
        }
        try { if (audioSource != null) audioSource.dispose(); } catch (Throwable e) {
            S2.d_2.l(e);
        }
        PeerConnection pc = peerConnection;
        if (pc != null) {
            try { pc.dispose(); } catch (Throwable e) {
            S2.d_2.l(e);
            }
        }
        // Cleared even if dispose threw, so later signaling messages see no connection.
        peerConnection = null;
        try { if (factory != null) factory.dispose(); } catch (Throwable e) {
            S2.d_2.l(e);
        }
        // The renderer is released before EGL because it was initialized on that EGL context.
        try { renderer.release(); } catch (Throwable e) {
            S2.d_2.l(e);
        }
        try { eglBase.release(); } catch (Throwable e) { S2.d_2.l(e); }
    }
}
