// Stand-in for org.webrtc.PeerConnection (Google WebRTC Android library; its native code cannot load on a JVM).
// Peer connections of the same JVM find each other through their SDP: the "o=" line carries the session id of
// the peer connection that wrote it. Offers and answers list one media section per transceiver (mid, direction,
// msid); once both sides hold an offer/answer pair naming each other, the connection moves to CONNECTED and
// every negotiated sending video track feeds the matching receiver track on the other side. Observer and
// SdpObserver callbacks run on the factory's signaling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    public enum PeerConnectionState {
        NEW,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        CLOSED
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_LOCAL_PRANSWER,
        HAVE_REMOTE_OFFER,
        HAVE_REMOTE_PRANSWER,
        CLOSED
    }

    public enum SdpSemantics {
        UNIFIED_PLAN
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username == null ? "" : username, password == null ? "" : password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        default void onSignalingChange(SignalingState newState) {
        }

        default void onIceConnectionChange(IceConnectionState newState) {
        }

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        default void onIceConnectionReceivingChange(boolean receiving) {
        }

        default void onIceGatheringChange(IceGatheringState newState) {
        }

        default void onIceCandidate(IceCandidate candidate) {
        }

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        default void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        default void onAddStream(MediaStream stream) {
        }

        default void onRemoveStream(MediaStream stream) {
        }

        default void onDataChannel(DataChannel dataChannel) {
        }

        default void onRenegotiationNeeded() {
        }

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /** One m= section of an SDP. */
    private static final class Section {
        MediaStreamTrack.MediaType type;
        String mid;
        RtpTransceiver.RtpTransceiverDirection direction = RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
        String streamId;
        String trackId;
    }

    private static final class ParsedSdp {
        String sessionId;
        final List<Section> sections = new ArrayList<>();
    }

    /** Open peer connections of this JVM by SDP session id. */
    private static final Map<String, PeerConnection> OPEN = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_SESSION_ID =
            new AtomicLong(ThreadLocalRandom.current().nextLong(1L << 40, 1L << 52));
    /** Guards the state of every peer connection, so that two sides can be joined atomically. */
    private static final Object LOCK = new Object();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final String sessionId;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private ParsedSdp remoteSdp;
    private SignalingState signalingState = SignalingState.STABLE;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private int sdpVersion = 1;
    private IceCandidate localCandidate;
    private PeerConnection peer;
    private boolean closed;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        this.sessionId = Long.toString(NEXT_SESSION_ID.getAndIncrement());
        OPEN.put(sessionId, this);
    }

    /**
     * Unlike WebRTC, adding a track or a transceiver never fires onRenegotiationNeeded here, so
     * callers must start negotiation themselves.
     */
    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        MediaStreamTrack.MediaType type = track instanceof VideoTrack
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        synchronized (LOCK) {
            checkOpen("addTrack");
            RtpTransceiver transceiver = null;
            for (RtpTransceiver t : transceivers) {
                if (t.mediaType == type && t.sender.track == null) {
                    transceiver = t;
                    break;
                }
            }
            if (transceiver == null) {
                transceiver = new RtpTransceiver(type, RtpTransceiver.RtpTransceiverDirection.SEND_RECV, streamIds);
                transceivers.add(transceiver);
            } else {
                transceiver.streamIds = streamIds;
                transceiver.direction = RtpTransceiver.RtpTransceiverDirection.of(true,
                        transceiver.direction.receives());
            }
            transceiver.sender.track = track;
            return transceiver.sender;
        }
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        synchronized (LOCK) {
            checkOpen("addTransceiver");
            RtpTransceiver transceiver = new RtpTransceiver(mediaType, init.direction, Collections.emptyList());
            transceivers.add(transceiver);
            return transceiver;
        }
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            String sdp;
            synchronized (LOCK) {
                if (closed) {
                    sdp = null;
                } else {
                    List<Section> sections = new ArrayList<>();
                    for (RtpTransceiver t : transceivers) {
                        if (t.mid == null) {
                            t.mid = unusedMid();
                        }
                        sections.add(sectionOf(t, t.direction));
                    }
                    sdp = write(sections);
                }
            }
            if (sdp == null) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            String sdp = null;
            String error = null;
            synchronized (LOCK) {
                if (closed) {
                    error = "CreateAnswer called when PeerConnection is closed.";
                } else if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    error = "CreateAnswer can't be called before SetRemoteDescription.";
                } else {
                    List<Section> sections = new ArrayList<>();
                    for (Section offered : remoteSdp.sections) {
                        RtpTransceiver t = transceiverForMid(offered.mid);
                        sections.add(sectionOf(t, RtpTransceiver.RtpTransceiverDirection.of(
                                t.direction.sends() && offered.direction.receives(),
                                t.direction.receives() && offered.direction.sends())));
                    }
                    sdp = write(sections);
                }
            }
            if (error != null) {
                sdpObserver.onCreateFailure(error);
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = null;
        SignalingState newState = null;
        IceCandidate gathered = null;
        synchronized (LOCK) {
            ParsedSdp parsed = parse(sdp);
            if (closed) {
                error = "Failed to set local description: PeerConnection is closed.";
            } else if (parsed == null) {
                error = "Failed to parse SessionDescription.";
            } else if (!sessionId.equals(parsed.sessionId)) {
                error = "Failed to set local " + sdp.type + " sdp: not created by this PeerConnection.";
            } else if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
                newState = SignalingState.HAVE_LOCAL_OFFER;
            } else if (sdp.type == SessionDescription.Type.ANSWER
                    && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                newState = SignalingState.STABLE;
                for (Section s : parsed.sections) {
                    RtpTransceiver t = transceiverForMid(s.mid);
                    if (t != null) {
                        t.currentDirection = s.direction;
                    }
                }
            } else {
                error = "Failed to set local " + sdp.type + " sdp: Called in wrong state: " + signalingState;
            }
            if (error == null) {
                localDescription = sdp;
                signalingState = newState;
                if (localCandidate == null && !parsed.sections.isEmpty()) {
                    int port = 50000 + (int) (Long.parseLong(sessionId) % 10000);
                    localCandidate = new IceCandidate(parsed.sections.get(0).mid, 0,
                            "candidate:" + sessionId + " 1 udp 2122260223 127.0.0.1 " + port
                                    + " typ host generation 0");
                    gathered = localCandidate;
                }
            }
        }
        if (error != null) {
            String failure = error;
            factory.post(() -> sdpObserver.onSetFailure(failure));
            return;
        }
        SignalingState state = newState;
        IceCandidate candidate = gathered;
        factory.post(() -> {
            observer.onSignalingChange(state);
            sdpObserver.onSetSuccess();
            if (candidate != null) {
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(candidate);
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
        });
        tryConnect();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        String error = null;
        SignalingState newState = null;
        List<RtpTransceiver> receiving = new ArrayList<>();
        List<MediaStream[]> receivingStreams = new ArrayList<>();
        List<MediaStream> newStreams = new ArrayList<>();
        synchronized (LOCK) {
            ParsedSdp parsed = parse(sdp);
            if (closed) {
                error = "Failed to set remote description: PeerConnection is closed.";
            } else if (parsed == null) {
                error = "Failed to parse SessionDescription.";
            } else if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
                newState = SignalingState.HAVE_REMOTE_OFFER;
                for (Section s : parsed.sections) {
                    RtpTransceiver t = transceiverForMid(s.mid);
                    if (t == null) {
                        for (RtpTransceiver candidate : transceivers) {
                            if (candidate.mid == null && candidate.mediaType == s.type) {
                                t = candidate;
                                break;
                            }
                        }
                    }
                    if (t == null) {
                        t = new RtpTransceiver(s.type, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY,
                                Collections.emptyList());
                        transceivers.add(t);
                    }
                    t.mid = s.mid;
                    if (s.direction.sends() && t.direction.receives()) {
                        receiving.add(t);
                    }
                }
            } else if (sdp.type == SessionDescription.Type.ANSWER
                    && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
                for (Section s : parsed.sections) {
                    if (transceiverForMid(s.mid) == null) {
                        error = "Failed to set remote answer sdp: unknown mid " + s.mid;
                    }
                }
                if (error == null) {
                    newState = SignalingState.STABLE;
                    for (Section s : parsed.sections) {
                        RtpTransceiver t = transceiverForMid(s.mid);
                        t.currentDirection = RtpTransceiver.RtpTransceiverDirection.of(
                                s.direction.receives(), s.direction.sends());
                        if (t.currentDirection.receives()) {
                            receiving.add(t);
                        }
                    }
                }
            } else {
                error = "Failed to set remote " + sdp.type + " sdp: Called in wrong state: " + signalingState;
            }
            if (error == null) {
                remoteSdp = parsed;
                signalingState = newState;
                for (RtpTransceiver t : receiving) {
                    Section s = sectionForMid(parsed, t.mid);
                    if (s.streamId == null) {
                        receivingStreams.add(new MediaStream[0]);
                        continue;
                    }
                    MediaStream stream = remoteStreams.get(s.streamId);
                    if (stream == null) {
                        stream = new MediaStream(s.streamId);
                        remoteStreams.put(s.streamId, stream);
                        newStreams.add(stream);
                    }
                    if (t.receiver.track instanceof VideoTrack) {
                        if (!stream.videoTracks.contains(t.receiver.track)) {
                            stream.videoTracks.add((VideoTrack) t.receiver.track);
                        }
                    } else if (!stream.audioTracks.contains(t.receiver.track)) {
                        stream.audioTracks.add((AudioTrack) t.receiver.track);
                    }
                    receivingStreams.add(new MediaStream[] {stream});
                }
            }
        }
        if (error != null) {
            String failure = error;
            factory.post(() -> sdpObserver.onSetFailure(failure));
            return;
        }
        SignalingState state = newState;
        factory.post(() -> {
            observer.onSignalingChange(state);
            for (int i = 0; i < receiving.size(); i++) {
                observer.onAddTrack(receiving.get(i).receiver, receivingStreams.get(i));
                observer.onTrack(receiving.get(i));
            }
            for (MediaStream stream : newStreams) {
                observer.onAddStream(stream);
            }
            sdpObserver.onSetSuccess();
        });
        tryConnect();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (LOCK) {
            if (closed || remoteSdp == null || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) {
                return false;
            }
            boolean known = candidate.sdpMid != null
                    ? sectionForMid(remoteSdp, candidate.sdpMid) != null
                    : candidate.sdpMLineIndex >= 0 && candidate.sdpMLineIndex < remoteSdp.sections.size();
            if (!known) {
                return false;
            }
            // Candidates are kept only to name the remote end of the reported pair; unlike WebRTC,
            // connecting here needs none.
            remoteCandidates.add(candidate);
            return true;
        }
    }

    /** Closes the connection; a connected peer sees DISCONNECTED and stops getting this side's media. */
    public void dispose() {
        PeerConnection other;
        synchronized (LOCK) {
            if (closed) {
                return;
            }
            closed = true;
            OPEN.remove(sessionId);
            other = peer;
            peer = null;
            if (other != null) {
                other.peer = null;
                stopMedia(this, other);
                stopMedia(other, this);
                other.connectionState = PeerConnectionState.DISCONNECTED;
            }
            signalingState = SignalingState.CLOSED;
            connectionState = PeerConnectionState.CLOSED;
            for (RtpTransceiver t : transceivers) {
                if (!t.receiver.track.isDisposed()) {
                    t.receiver.track.dispose();
                }
            }
        }
        if (other != null) {
            other.report(PeerConnectionState.DISCONNECTED);
        }
    }

    /** Joins this connection with the peer its remote description names, once both have a full offer/answer. */
    private void tryConnect() {
        PeerConnection other;
        synchronized (LOCK) {
            if (closed || peer != null || !negotiated()) {
                return;
            }
            other = OPEN.get(remoteSdp.sessionId);
            // WebRTC connects over ICE and DTLS; here two sides are joined only if each remote SDP
            // carries the other's session id and one side offered while the other answered.
            if (other == null || other == this || other.closed || other.peer != null || !other.negotiated()
                    || !sessionId.equals(other.remoteSdp.sessionId)
                    || localDescription.type == other.localDescription.type) {
                return;
            }
            peer = other;
            other.peer = this;
            startMedia(this, other);
            startMedia(other, this);
            connectionState = PeerConnectionState.CONNECTED;
            other.connectionState = PeerConnectionState.CONNECTED;
        }
        report(PeerConnectionState.CONNECTED);
        other.report(PeerConnectionState.CONNECTED);
    }

    private void report(PeerConnectionState state) {
        factory.post(() -> {
            IceCandidate local;
            IceCandidate remote;
            synchronized (LOCK) {
                if (closed || connectionState != state) {
                    return;
                }
                local = localCandidate;
                remote = !remoteCandidates.isEmpty() ? remoteCandidates.get(0)
                        : peer == null ? null : peer.localCandidate;
            }
            // In WebRTC these states come over time as checks run; here they all fire in one task,
            // with CHECKING and CONNECTING directly followed by CONNECTED.
            if (state == PeerConnectionState.CONNECTED) {
                observer.onIceConnectionChange(IceConnectionState.CHECKING);
                observer.onStandardizedIceConnectionChange(IceConnectionState.CHECKING);
                observer.onConnectionChange(PeerConnectionState.CONNECTING);
                if (local != null && remote != null) {
                    observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(local, remote));
                }
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
                observer.onConnectionChange(PeerConnectionState.CONNECTED);
            } else {
                observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                observer.onStandardizedIceConnectionChange(IceConnectionState.DISCONNECTED);
                observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
            }
        });
    }

    private boolean negotiated() {
        return localDescription != null && remoteSdp != null && signalingState == SignalingState.STABLE;
    }

    /** Every video track "from" sends on a negotiated section feeds the receiver track of "to" with that mid. */
    private static void startMedia(PeerConnection from, PeerConnection to) {
        for (RtpTransceiver sending : from.transceivers) {
            // Only video is forwarded; audio tracks never feed the other side, unlike WebRTC,
            // which sends audio too.
            if (sending.currentDirection == null || !sending.currentDirection.sends()
                    || !(sending.sender.track instanceof VideoTrack)) {
                continue;
            }
            RtpTransceiver receiving = to.transceiverForMid(sending.mid);
            if (receiving != null && receiving.currentDirection != null && receiving.currentDirection.receives()
                    && receiving.receiver.track instanceof VideoTrack) {
                ((VideoTrack) sending.sender.track).sendTo((VideoTrack) receiving.receiver.track);
            }
        }
    }

    private static void stopMedia(PeerConnection from, PeerConnection to) {
        for (RtpTransceiver sending : from.transceivers) {
            if (!(sending.sender.track instanceof VideoTrack)) {
                continue;
            }
            for (RtpTransceiver receiving : to.transceivers) {
                if (receiving.receiver.track instanceof VideoTrack) {
                    ((VideoTrack) sending.sender.track).stopSendingTo((VideoTrack) receiving.receiver.track);
                }
            }
        }
    }

    private void checkOpen(String what) {
        if (closed) {
            throw new IllegalStateException("C++ " + what + " failed: PeerConnection is closed.");
        }
    }

    private RtpTransceiver transceiverForMid(String mid) {
        for (RtpTransceiver t : transceivers) {
            if (mid.equals(t.mid)) {
                return t;
            }
        }
        return null;
    }

    private String unusedMid() {
        for (int i = 0; ; i++) {
            if (transceiverForMid(Integer.toString(i)) == null) {
                return Integer.toString(i);
            }
        }
    }

    private static Section sectionForMid(ParsedSdp sdp, String mid) {
        for (Section s : sdp.sections) {
            if (s.mid.equals(mid)) {
                return s;
            }
        }
        return null;
    }

    private static Section sectionOf(RtpTransceiver t, RtpTransceiver.RtpTransceiverDirection direction) {
        Section s = new Section();
        s.type = t.mediaType;
        s.mid = t.mid;
        s.direction = direction;
        MediaStreamTrack track = t.sender.track;
        if (track != null && !track.isDisposed()) {
            s.streamId = t.streamIds.isEmpty() ? "-" : t.streamIds.get(0);
            s.trackId = track.id();
        }
        return s;
    }

    /**
     * Unlike WebRTC, no ice-ufrag, ice-pwd or DTLS fingerprint is written and the codecs are
     * fixed. Such an SDP can connect only to another open connection of this JVM.
     */
    private String write(List<Section> sections) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (!sections.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (Section s : sections) {
                sdp.append(' ').append(s.mid);
            }
            sdp.append("\r\n");
        }
        for (Section s : sections) {
            boolean video = s.type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
            sdp.append(video ? "m=video 9 UDP/TLS/RTP/SAVPF 96 97\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=mid:").append(s.mid).append("\r\n");
            sdp.append("a=").append(directionName(s.direction)).append("\r\n");
            if (s.trackId != null) {
                sdp.append("a=msid:").append(s.streamId).append(' ').append(s.trackId).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n");
            if (video) {
                sdp.append("a=rtpmap:96 VP8/90000\r\n");
                sdp.append("a=rtpmap:97 H264/90000\r\n");
            } else {
                sdp.append("a=rtpmap:111 opus/48000/2\r\n");
            }
        }
        return sdp.toString();
    }

    private static ParsedSdp parse(SessionDescription description) {
        if (description == null || description.type == null || description.description == null) {
            return null;
        }
        String[] lines = description.description.split("\r?\n");
        if (lines.length == 0 || !lines[0].equals("v=0")) {
            return null;
        }
        ParsedSdp parsed = new ParsedSdp();
        Section current = null;
        for (String line : lines) {
            if (line.startsWith("o=")) {
                String[] fields = line.substring(2).split(" ");
                if (fields.length < 2) {
                    return null;
                }
                parsed.sessionId = fields[1];
            } else if (line.startsWith("m=")) {
                current = new Section();
                if (line.startsWith("m=video ")) {
                    current.type = MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
                } else if (line.startsWith("m=audio ")) {
                    current.type = MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
                } else {
                    return null;
                }
                parsed.sections.add(current);
            } else if (current != null && line.startsWith("a=mid:")) {
                current.mid = line.substring(6);
            } else if (current != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                current.streamId = ids[0].equals("-") ? null : ids[0];
                current.trackId = ids.length > 1 ? ids[1] : null;
            } else if (current != null && line.startsWith("a=")) {
                RtpTransceiver.RtpTransceiverDirection direction = directionOf(line.substring(2));
                if (direction != null) {
                    current.direction = direction;
                }
            }
        }
        if (parsed.sessionId == null) {
            return null;
        }
        for (Section s : parsed.sections) {
            if (s.mid == null) {
                return null;
            }
        }
        return parsed;
    }

    private static String directionName(RtpTransceiver.RtpTransceiverDirection direction) {
        switch (direction) {
            case SEND_RECV:
                return "sendrecv";
            case SEND_ONLY:
                return "sendonly";
            case RECV_ONLY:
                return "recvonly";
            default:
                return "inactive";
        }
    }

    private static RtpTransceiver.RtpTransceiverDirection directionOf(String name) {
        switch (name) {
            case "sendrecv":
                return RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
            case "sendonly":
                return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            case "recvonly":
                return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            case "inactive":
                return RtpTransceiver.RtpTransceiverDirection.INACTIVE;
            default:
                return null;
        }
    }
}
