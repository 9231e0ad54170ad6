// Stand-in for org.webrtc.VideoEncoderFactory (Google WebRTC Android library; its native code cannot load on a JVM).
// Frames travel between peer connections of the same JVM without encoding, so this only marks the factory kind.
package org.webrtc;

public interface VideoEncoderFactory {
}
