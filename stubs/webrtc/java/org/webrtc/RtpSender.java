// Stand-in for org.webrtc.RtpSender (Google WebRTC Android library; its native code cannot load on a JVM).
// Sends one local track on a transceiver and keeps its encoding parameters (stored and handed back; frames
// between JVM peers are not rate-limited by them).
package org.webrtc;

import java.util.Collections;

public class RtpSender {
    volatile MediaStreamTrack track;
    private boolean active = true;
    private Integer maxBitrateBps;
    private Integer maxFramerate;

    RtpSender() {
    }

    public MediaStreamTrack track() {
        return track;
    }

    public synchronized RtpParameters getParameters() {
        RtpParameters.Encoding encoding = new RtpParameters.Encoding();
        encoding.active = active;
        encoding.maxBitrateBps = maxBitrateBps;
        encoding.maxFramerate = maxFramerate;
        return new RtpParameters(Collections.singletonList(encoding));
    }

    public synchronized boolean setParameters(RtpParameters parameters) {
        if (parameters == null || parameters.encodings.size() != 1) {
            return false;
        }
        RtpParameters.Encoding encoding = parameters.encodings.get(0);
        if ((encoding.maxBitrateBps != null && encoding.maxBitrateBps <= 0)
                || (encoding.maxFramerate != null && encoding.maxFramerate < 0)) {
            return false;
        }
        active = encoding.active;
        maxBitrateBps = encoding.maxBitrateBps;
        maxFramerate = encoding.maxFramerate;
        return true;
    }
}
