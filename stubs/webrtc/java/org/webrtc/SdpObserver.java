// Stand-in for org.webrtc.SdpObserver (Google WebRTC Android library; its native code cannot load on a JVM).
// Receives the results of createOffer/createAnswer/setLocalDescription/setRemoteDescription.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
