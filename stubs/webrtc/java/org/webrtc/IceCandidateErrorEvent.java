// Stand-in for org.webrtc.IceCandidateErrorEvent (Google WebRTC Android library; its native code cannot load on
// a JVM). Only named by PeerConnection.Observer.onIceCandidateError; candidate gathering between JVM peers
// cannot fail, so none is ever made.
package org.webrtc;

public class IceCandidateErrorEvent {
    private IceCandidateErrorEvent() {
    }
}
