// Stand-in for org.webrtc.RtpParameters (Google WebRTC Android library; its native code cannot load on a JVM).
// The sending limits of one RtpSender, one Encoding per simulcast layer (the stand-in uses a single layer).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer maxFramerate;

        Encoding() {
        }
    }

    public final List<Encoding> encodings;

    RtpParameters(List<Encoding> encodings) {
        this.encodings = new ArrayList<>(encodings);
    }
}
