// Stand-in for org.webrtc.CapturerObserver (Google WebRTC Android library; its native code cannot load on a JVM).
// The entry through which a capturer (here: the app's own ImageReader listener) feeds a VideoSource.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
