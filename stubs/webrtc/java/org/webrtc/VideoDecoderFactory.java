// Stand-in for org.webrtc.VideoDecoderFactory (Google WebRTC Android library; its native code cannot load on a JVM).
// Frames travel between peer connections of the same JVM without decoding, so this only marks the factory kind.
package org.webrtc;

public interface VideoDecoderFactory {
}
