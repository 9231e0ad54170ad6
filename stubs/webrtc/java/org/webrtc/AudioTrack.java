// Stand-in for org.webrtc.AudioTrack (Google WebRTC Android library; its native code cannot load on a JVM).
// A local or remote audio track; enabling it is what push-to-talk switches.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        super(id);
        this.source = source;
    }
}
