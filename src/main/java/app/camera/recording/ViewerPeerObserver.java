/*
 * Receives WebRTC peer-connection callbacks for one WebRtcViewer and records the results in that
 * viewer's public fields. Connection-state changes and the arrival of a remote video track both
 * drive the shared streaming and ended flags, which decide when the viewer's listener and its
 * serverProvider's onEnded are called; a video track is also attached to the viewer's renderer.
 * Locally gathered ICE candidates go out over the viewer's signaling WebSocket as "ice-viewer"
 * messages. The remaining callbacks are empty or defer to the interface's default methods.
 */
package app.camera.recording;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;

import okhttp3.WebSocket;

public final class ViewerPeerObserver implements PeerConnection.Observer {
    public final WebRtcViewer viewer;

    public ViewerPeerObserver(WebRtcViewer viewer) {
        this.viewer = viewer;
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onAddStream(MediaStream mediaStream) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] streams) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onConnectionChange(PeerConnection.PeerConnectionState state) {
        Log.d("WebRtcViewer", "connection state: " + state);
        // The switch goes by the enum constant's declaration position rather than the constant
        // itself, so a reordered or extended PeerConnectionState would route states to different
        // branches; positions other than 2, 3 and 4 do nothing beyond the log line above.
        switch (state.ordinal()) {
            case 2:
                // Checking both flags means the listener fires only for whichever of this branch
                // or onTrack arrives first, and not after the stream has ended.
                if (!this.viewer.streaming && !this.viewer.ended) {
                    this.viewer.streaming = true;
                    this.viewer.listener.invoke();
                    break;
                }
                break;
            case 3:
                // ended is set before onEnded is called, so only the first of this branch and the
                // failure branch notifies the provider.
                if (!this.viewer.ended) {
                    this.viewer.ended = true;
                    this.viewer.serverProvider.onEnded();
                    break;
                }
                break;
            case 4:
                // The error goes to errorHandler every time this branch runs, even when ended was
                // already set by an earlier branch.
                this.viewer.errorHandler.invoke("Connection failed");
                if (!this.viewer.ended) {
                    this.viewer.ended = true;
                    this.viewer.serverProvider.onEnded();
                    break;
                }
                break;
        }
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onDataChannel(DataChannel dataChannel) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidate(IceCandidate candidate) {
        try {
            // The candidate is wrapped twice: its fields form one object whose string form becomes
            // the payload of the outer message, so the receiving side must parse payload as JSON
            // again; the candidate line travels under the key candidate.
            JSONObject candidateJson = new JSONObject();
            candidateJson.put("sdpMid", candidate.sdpMid);
            candidateJson.put("sdpMLineIndex", candidate.sdpMLineIndex);
            candidateJson.put("candidate", candidate.sdp);

            JSONObject call = new JSONObject();
            call.put("type", "ice-viewer");
            call.put("payload", candidateJson.toString());
            WebSocket socket = this.viewer.signaling;
            // Candidates gathered while no signaling socket is set are dropped, not queued.
            if (socket != null) {
                String text = call.toString();
                socket.send(text);
            }
        } catch (JSONException e) {
            // The JSONException is thrown on unchanged as an unchecked throwable, without a
            // wrapper.
            throw rethrow(e);
        }
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidateError(IceCandidateErrorEvent iceCandidateErrorEvent) {
        PeerConnection.Observer.super.onIceCandidateError(iceCandidateErrorEvent);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onRemoveStream(MediaStream mediaStream) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onRemoveTrack(RtpReceiver rtpReceiver) {
        PeerConnection.Observer.super.onRemoveTrack(rtpReceiver);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onRenegotiationNeeded() {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
        PeerConnection.Observer.super.onSelectedCandidatePairChanged(candidatePairChangeEvent);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(iceConnectionState);
    }

    @Override // org.webrtc.PeerConnection.Observer
    public final void onTrack(RtpTransceiver rtpTransceiver) {
        RtpReceiver receiver;
        // The track is null when the transceiver or its receiver is missing; an audio track fails
        // the instanceof check below, so only video tracks are handled.
        MediaStreamTrack track = (rtpTransceiver == null || (receiver = rtpTransceiver.getReceiver()) == null) ? null : receiver.track();
        VideoTrack videoTrack = track instanceof VideoTrack ? (VideoTrack) track : null;
        if (videoTrack != null) {
            // Stored so the viewer's close() can detach the renderer from this track.
            this.viewer.remoteVideoTrack = videoTrack;
            videoTrack.addSink(this.viewer.renderer);
            Log.d("WebRtcViewer", "remote video track received");
            // Same guard as the connected branch of onConnectionChange, so whichever arrives first
            // calls the listener.
            if (!this.viewer.streaming && !this.viewer.ended) {
                this.viewer.streaming = true;
                this.viewer.listener.invoke();
            }
        }
    }

    /**
     * The cast to the type parameter is erased at runtime, so the original throwable is thrown as
     * is; the RuntimeException return type only lets callers write throw rethrow(e) to satisfy the
     * compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
