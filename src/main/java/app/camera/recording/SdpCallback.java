/*
 * Observes WebRTC session-description operations for a broadcaster in one of two roles, fixed by
 * the order of the constructor arguments. In the answer role, a newly created answer is set as the
 * local description and sent as JSON over the broadcaster's signaling channel. In the remote-offer
 * role, a successful set posts a CameraTask, carrying the same peer connection and session id, to
 * the broadcaster's main handler. Each role logs only one kind of failure, createAnswer in the
 * first and setRemoteOffer in the second, and the other failures pass silently.
 */
package app.camera.recording;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class SdpCallback implements SdpObserver {
    public final int kind;
    public final WebRtcBroadcaster broadcaster;
    public final PeerConnection peerConnection;
    public final String sessionId;

    /**
     * Passing the peer connection first selects kind 0, the answer role; the other constructor
     * takes the broadcaster first and selects kind 1.
     */
    public SdpCallback(final PeerConnection peerConnection, final WebRtcBroadcaster broadcaster, final String sessionId) {
        this.kind = 0;
        this.peerConnection = peerConnection;
        this.broadcaster = broadcaster;
        this.sessionId = sessionId;
    }

    public SdpCallback(final WebRtcBroadcaster broadcaster, final PeerConnection peerConnection, final String sessionId) {
        this.kind = 1;
        this.broadcaster = broadcaster;
        this.peerConnection = peerConnection;
        this.sessionId = sessionId;
    }

    @Override
    public final void onCreateFailure(final String s) {
        switch (this.kind) {
            default: {
                u2.h.e(s, "s");
                break;
            }
            case 0: {
                u2.h.e(s, "s");
                Log.e("WebRtcBroadcaster", "createAnswer fail [" + this.sessionId + "]: " + s);
                break;
            }
        }
    }

    @Override
    public final void onCreateSuccess(final SessionDescription sessionDescription) {
        switch (this.kind) {
            case 0: {
                u2.h.e(sessionDescription, "answer");
                // The answer is sent as soon as setLocalDescription has been requested, without
                // waiting for the result reported to the SdpLogger observer.
                this.peerConnection.setLocalDescription((org.webrtc.SdpObserver)new SdpLogger("setLocal", 0), sessionDescription);
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "answer");
                    jsonObject.put("session_id", this.sessionId);
                    jsonObject.put("payload", sessionDescription.description);
                }
                catch (JSONException e) {
                    // A JSONException from put is rethrown unchecked, because this SdpObserver
                    // callback cannot declare a checked exception.
                    throw new RuntimeException(e);
                }
                // The message sent has the shape {"type":"answer","session_id":<id>,"payload":<SDP
                // text>}.
                this.broadcaster.sendJson(jsonObject);
                break;
            }
            default: {
                u2.h.e(sessionDescription, "sdp");
                break;
            }

        }
    }

// kind 0 observes creating the answer, kind 1 observes setting the remote offer
    @Override
    public final void onSetFailure(final String s) {
        switch (this.kind) {
            case 0: {
                u2.h.e(s, "s");
                break;
            }
            default: {
                u2.h.e(s, "s");
                Log.e("WebRtcBroadcaster", "setRemoteOffer fail [" + this.sessionId + "]: " + s);
                break;
            }
        }
    }

    @Override
    public final void onSetSuccess() {
        switch (this.kind) {
            case 0: {
                break;
            }
            default: {
                // The next step moves onto the broadcaster's main handler instead of running on
                // the thread that delivered this callback.
                this.broadcaster.mainHandler.post((Runnable)new CameraTask(this.peerConnection, this.broadcaster, this.sessionId, 1));
                break;
            }
        }
    }

    private final void ignore() {
    }
}
