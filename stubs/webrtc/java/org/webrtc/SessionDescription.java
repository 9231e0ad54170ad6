// Stand-in for org.webrtc.SessionDescription (Google WebRTC Android library; its native code cannot load on a JVM).
// An offer or answer: its type and SDP text.
package org.webrtc;

public class SessionDescription {
    /**
     * Unlike WebRTC, there is no PRANSWER type.
     */
    public enum Type {
        OFFER,
        ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
