// Stand-in for org.webrtc.DataChannel (Google WebRTC Android library; its native code cannot load on a JVM).
// Only named by PeerConnection.Observer.onDataChannel; the app opens no data channels, so none is ever made.
package org.webrtc;

public class DataChannel {
    private DataChannel() {
    }
}
