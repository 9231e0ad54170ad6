// Stand-in for org.webrtc.VideoSink (Google WebRTC Android library; its native code cannot load on a JVM).
// Anything that consumes video frames from a VideoTrack.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
