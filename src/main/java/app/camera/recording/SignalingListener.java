/*
 * Handles signaling WebSocket events for either side of a WebRTC stream. Role 0 treats owner as a
 * WebRtcBroadcaster and mostly just logs; any other role treats owner as a WebRtcViewer and drives
 * its connection. Incoming text messages are parsed as JSON and passed to the owner's static
 * handleSignalingMessage. For a viewer, opening the socket starts offer creation, closing reports
 * the end of the stream, and a failure goes to the viewer's error handler.
 */
package app.camera.recording;

import android.util.Log;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;

import kotlin.collections.CollectionsKt;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class SignalingListener extends WebSocketListener {
    public final int role;
    public final Object owner;

    public SignalingListener(final int role, final Object owner) {
        this.role = role;
        this.owner = owner;
    }

    @Override
    public void onClosed(final WebSocket session, final int code, final String s) {
        switch (role) {
            case 0: {
                Log.d("WebRtcBroadcaster", "signaling closed: ".concat(s));
                break;
            }
            default: {
                Log.d("WebRtcViewer", "signaling closed");
                final WebRtcViewer owner = (WebRtcViewer) this.owner;
                // The ended flag guards onEnded, so it runs only while ended is still false; once
                // this code sets the flag, later closes skip the call.
                if (!owner.ended) {
                    owner.ended = true;
                    owner.serverProvider.onEnded();
                }
                break;
            }
        }
    }

    @Override
    public void onMessage(final WebSocket session, final String s) {
        switch (this.role) {
            case 0: {
                // JSON parse errors and exceptions thrown by handleSignalingMessage both land in
                // this catch and are only logged, so a bad message is dropped and later messages
                // are still handled.
                try {
                    WebRtcBroadcaster.handleSignalingMessage((WebRtcBroadcaster) this.owner, new JSONObject(s));
                }
                catch (Exception ex) {
                    Log.e("WebRtcBroadcaster", "signal parse error: " + ex.getMessage());
                }
                break;
            }
            default: {
                try {
                    WebRtcViewer.handleSignalingMessage((WebRtcViewer) this.owner, new JSONObject(s));
                }
                catch (Exception ex2) {
                    Log.e("WebRtcViewer", "signal parse error: " + ex2.getMessage());
                }
                break;
            }
        }
    }

    @Override
    public void onOpen(final WebSocket peer, final Response response) {
        switch (role) {
            case 0: {
                Log.d("WebRtcBroadcaster", "signaling connected");
                break;
            }
            default: {
                Log.d("WebRtcViewer", "signaling connected — sending offer");
                final WebRtcViewer owner = (WebRtcViewer) this.owner;
                final PeerConnection peerConnection = owner.peerConnection;
                // If the viewer has no peer connection yet, the open event creates no offer.
                if (peerConnection != null) {
                    // The receive-only video transceiver and the optional audio track, under
                    // stream id "talk", are added before createOffer so that the offer includes
                    // them.
                    peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
                    final AudioTrack audioTrack = owner.audioTrack;
                    if (audioTrack != null) {
                        peerConnection.addTrack(audioTrack, CollectionsKt.listOf("talk"));
                    }
                    final PeerConnection peerConnection2 = peerConnection;
                    final WebRtcViewer webRtcViewer = owner;
                    // OfferObserver kind 0 receives the created offer together with this peer
                    // connection and viewer.
                    peerConnection2.createOffer((org.webrtc.SdpObserver)new OfferObserver(0, peerConnection2, webRtcViewer), new MediaConstraints());
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(final WebSocket session, final Throwable ex, final Response response) {
        switch (this.role) {
            case 0: {
                Log.e("WebRtcBroadcaster", "signaling failure: " + ex.getMessage());
                break;
            }
            default: {
                Log.e("WebRtcViewer", "signaling failure: " + ex.getMessage());
                ((WebRtcViewer) this.owner).errorHandler.invoke((Object)("Connection failed: " + ex.getMessage()));
                break;
            }
        }
    }
}
