// Stand-in for org.webrtc.RtpReceiver (Google WebRTC Android library; its native code cannot load on a JVM).
// The receiving half of a transceiver; its track carries what the remote peer sends.
package org.webrtc;

public class RtpReceiver {
    final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
