package app.camera.recording;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

/** One viewer's peer connection on the broadcaster: sends its ICE candidates, drops it when it ends. */
public final class BroadcasterPeerObserver implements PeerConnection.Observer {
    public final WebRtcBroadcaster broadcaster;
    public final String sessionId;

    public BroadcasterPeerObserver(WebRtcBroadcaster broadcaster, String sessionId) {
        this.broadcaster = broadcaster;
        this.sessionId = sessionId;
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            // The candidate travels as a JSON string inside the payload field.
            JSONObject ice = new JSONObject()
                    .put("sdpMid", candidate.sdpMid)
                    .put("sdpMLineIndex", candidate.sdpMLineIndex)
                    .put("candidate", candidate.sdp);
            broadcaster.send(new JSONObject()
                    .put("type", "ice-broadcaster")
                    .put("session_id", sessionId)
                    .put("payload", ice.toString()));
        } catch (JSONException e) {
            Log.e("WebRtcBroadcaster", "ice: " + e.getMessage());
        }
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState state) {
        Log.d("WebRtcBroadcaster", "viewer " + sessionId + ": " + state);
        // Only these two states drop the viewer.
        if (state == PeerConnection.PeerConnectionState.DISCONNECTED || state == PeerConnection.PeerConnectionState.FAILED) {
            PeerConnection pc = broadcaster.connections.remove(sessionId);
            // remove returns null for an already removed viewer, so if both states arrive the
            // dispose and the count update happen only once.
            if (pc != null) {
                pc.dispose();
                // Posts the remaining connection count to the main handler.
                broadcaster.mainHandler.post(new DispatchRunnable(broadcaster, broadcaster.connections.size(), 0));
            }
        }
    }
}
