// Stand-in for org.webrtc.MediaConstraints (Google WebRTC Android library; its native code cannot load on a JVM).
// Key/value constraints for sources and offers; the app only passes empty ones.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    /**
     * WebRTC's lists hold KeyValuePair, not String[].
     */
    public final List<String[]> mandatory = new ArrayList<>();
    public final List<String[]> optional = new ArrayList<>();

    public MediaConstraints() {
    }
}
