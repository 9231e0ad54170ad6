package app.camera.recording;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** An SdpObserver that only logs (kind 0: broadcaster, else viewer). */
public final class SdpLogger implements SdpObserver {
    public final String label;
    public final int kind;

    public SdpLogger(String label, int kind) {
        this.label = label;
        this.kind = kind;
    }

    /**
     * Kind 0 picks the broadcaster tag. Any other value, not only 1, picks the viewer tag.
     */
    String tag() {
        return kind == 0 ? "WebRtcBroadcaster" : "WebRtcViewer";
    }

    /**
     * Creation is not logged here. Only the results of setting a description, and failures, are
     * logged.
     */
    @Override
    public void onCreateSuccess(SessionDescription sdp) {
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag(), label + " ok");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.e(tag(), label + " create failed: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(tag(), label + " failed: " + error);
    }
}
