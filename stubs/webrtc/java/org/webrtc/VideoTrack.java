// Stand-in for org.webrtc.VideoTrack (Google WebRTC Android library; its native code cannot load on a JVM).
// Hands every frame of its source to its sinks and, while a peer connection sends it, to the matching remote
// track on the other peer connection (same JVM). A disabled track passes no frames.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final VideoSource source;
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoTrack> remoteTracks = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
        if (source != null) {
            source.tracks.add(this);
        }
    }

    public void addSink(VideoSink sink) {
        if (sink == null) {
            throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        }
        if (isDisposed()) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        if (isDisposed()) {
            throw new IllegalStateException("MediaStreamTrack has been disposed.");
        }
        sinks.remove(sink);
    }

    @Override
    public void dispose() {
        super.dispose();
        sinks.clear();
        remoteTracks.clear();
        if (source != null) {
            source.tracks.remove(this);
        }
    }

    void sendTo(VideoTrack remote) {
        remoteTracks.addIfAbsent(remote);
    }

    void stopSendingTo(VideoTrack remote) {
        remoteTracks.remove(remote);
    }

    void deliver(VideoFrame frame) {
        // A disabled track passes nothing here, where WebRTC passes black frames instead.
        if (isDisposed() || !isEnabled()) {
            return;
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
        for (VideoTrack remote : remoteTracks) {
            remote.deliver(frame);
        }
    }
}
