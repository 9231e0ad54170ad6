// Stand-in for org.webrtc.AudioSource (Google WebRTC Android library; its native code cannot load on a JVM).
// The microphone source behind an AudioTrack; no audio is captured on the JVM.
package org.webrtc;

public class AudioSource {
    final MediaConstraints constraints;
    private volatile boolean disposed;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    public void dispose() {
        if (disposed) {
            throw new IllegalStateException("MediaSource has been disposed.");
        }
        disposed = true;
    }
}
