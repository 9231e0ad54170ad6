// Stand-in for org.webrtc.IceCandidate (Google WebRTC Android library; its native code cannot load on a JVM).
// One ICE candidate line with the media section (mid / m-line index) it belongs to.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        // WebRTC also appends serverUrl and adapterType.
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
