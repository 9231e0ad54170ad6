// Stand-in for org.webrtc.RtpTransceiver (Google WebRTC Android library; its native code cannot load on a JVM).
// One media section (m-line) of a peer connection: a sender, a receiver, the wanted direction and, once
// negotiated, its mid and the agreed direction.
package org.webrtc;

import java.util.List;
import java.util.UUID;

public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV,
        SEND_ONLY,
        RECV_ONLY,
        INACTIVE;

        boolean sends() {
            return this == SEND_RECV || this == SEND_ONLY;
        }

        boolean receives() {
            return this == SEND_RECV || this == RECV_ONLY;
        }

        static RtpTransceiverDirection of(boolean send, boolean recv) {
            return send ? (recv ? SEND_RECV : SEND_ONLY) : (recv ? RECV_ONLY : INACTIVE);
        }
    }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }

    final MediaStreamTrack.MediaType mediaType;
    final RtpSender sender = new RtpSender();
    final RtpReceiver receiver;
    volatile RtpTransceiverDirection direction;
    volatile RtpTransceiverDirection currentDirection;
    volatile String mid;
    volatile List<String> streamIds;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiverDirection direction, List<String> streamIds) {
        this.mediaType = mediaType;
        this.direction = direction;
        this.streamIds = streamIds;
        String receiverTrackId = UUID.randomUUID().toString();
        this.receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                ? new VideoTrack(receiverTrackId, null)
                : new AudioTrack(receiverTrackId, null));
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
