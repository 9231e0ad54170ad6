// Stand-in for org.webrtc.CandidatePairChangeEvent (Google WebRTC Android library; its native code cannot load
// on a JVM). Handed to PeerConnection.Observer.onSelectedCandidatePairChanged when a connection is made.
package org.webrtc;

public class CandidatePairChangeEvent {
    public final IceCandidate local;
    public final IceCandidate remote;

    CandidatePairChangeEvent(IceCandidate local, IceCandidate remote) {
        this.local = local;
        this.remote = remote;
    }
}
