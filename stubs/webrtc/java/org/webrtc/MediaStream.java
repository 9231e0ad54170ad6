// Stand-in for org.webrtc.MediaStream (Google WebRTC Android library; its native code cannot load on a JVM).
// The remote tracks that arrived under one stream id (the "msid" of the remote SDP).
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new CopyOnWriteArrayList<>();
    public final List<VideoTrack> videoTracks = new CopyOnWriteArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
