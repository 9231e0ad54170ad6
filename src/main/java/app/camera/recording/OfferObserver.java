package app.camera.recording;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import okhttp3.WebSocket;

/**
 * Observes the viewer's createOffer (kind 0): the offer is set locally and sent to the broadcaster
 * through signalling; the server adds the viewer's session id.
 */
public final class OfferObserver implements SdpObserver {
    public final int kind;
    public final PeerConnection peerConnection;
    public final WebRtcViewer viewer;

    public OfferObserver(int kind, PeerConnection peerConnection, WebRtcViewer viewer) {
        this.kind = kind;
        this.peerConnection = peerConnection;
        this.viewer = viewer;
    }

    @Override
    public final void onCreateSuccess(SessionDescription offer) {
        // The offer is set as the local description before it is sent.
        this.peerConnection.setLocalDescription(new SdpLogger("setLocalOffer", 0), offer);
        try {
            JSONObject message = new JSONObject();
            message.put("type", "offer");
            message.put("payload", offer.description);
            WebSocket socket = this.viewer.signaling;
            // Once signalling is gone (null), the offer is dropped without an error.
            if (socket != null) {
                socket.send(message.toString());
            }
        } catch (JSONException e) {
            // A JSON error is rethrown unchecked because the SdpObserver methods declare no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void onSetSuccess() {
    }

    @Override
    public final void onCreateFailure(String error) {
        // Creation failures reach the viewer's error handler; set results are ignored.
        this.viewer.errorHandler.invoke("Offer failed: " + error);
    }

    @Override
    public final void onSetFailure(String error) {
    }
}
