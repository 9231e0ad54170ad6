package app.camera.recording;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** Observes setting a viewer's offer; the work is SdpCallback's kind 1 (answer once the offer is set). */
public final class RemoteOfferObserver implements SdpObserver {
    private final SdpCallback callback;

    /**
     * Each observer makes its own SdpCallback for this peer connection and sessionId. The four
     * SdpObserver events below forward to it unchanged.
     */
    public RemoteOfferObserver(WebRtcBroadcaster broadcaster, org.webrtc.PeerConnection peerConnection, String sessionId) {
        this.callback = new SdpCallback(broadcaster, peerConnection, sessionId);
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        callback.onCreateSuccess(sdp);
    }

    @Override
    public void onSetSuccess() {
        callback.onSetSuccess();
    }

    @Override
    public void onCreateFailure(String error) {
        callback.onCreateFailure(error);
    }

    @Override
    public void onSetFailure(String error) {
        callback.onSetFailure(error);
    }
}
