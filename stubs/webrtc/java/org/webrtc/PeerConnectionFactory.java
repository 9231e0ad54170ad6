// Stand-in for org.webrtc.PeerConnectionFactory (Google WebRTC Android library; its native code cannot load on a
// JVM). Makes media sources, tracks and peer connections; each factory owns one "signaling thread" (a
// single-thread executor) on which the observers of its peer connections are called, as the real library does.
package org.webrtc;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnectionFactory {
    private static volatile InitializationOptions initialized;
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    public static class InitializationOptions {
        final Context applicationContext;
        final boolean enableInternalTracer;

        private InitializationOptions(Context applicationContext, boolean enableInternalTracer) {
            this.applicationContext = applicationContext;
            this.enableInternalTracer = enableInternalTracer;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;
            private boolean enableInternalTracer;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                this.enableInternalTracer = enableInternalTracer;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext, enableInternalTracer);
            }
        }
    }

    public static class Builder {
        private VideoEncoderFactory videoEncoderFactory;
        private VideoDecoderFactory videoDecoderFactory;

        private Builder() {
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            this.videoEncoderFactory = videoEncoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initialized == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a "
                        + "PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(videoEncoderFactory, videoDecoderFactory);
        }
    }

    final VideoEncoderFactory videoEncoderFactory;
    final VideoDecoderFactory videoDecoderFactory;
    private final ExecutorService signalingThread;
    private volatile boolean disposed;

    private PeerConnectionFactory(VideoEncoderFactory videoEncoderFactory, VideoDecoderFactory videoDecoderFactory) {
        this.videoEncoderFactory = videoEncoderFactory;
        this.videoDecoderFactory = videoDecoderFactory;
        this.signalingThread = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "signaling_thread-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public static void initialize(InitializationOptions options) {
        if (options.applicationContext == null) {
            throw new IllegalArgumentException("Application context cannot be null for ContextUtils.initialize.");
        }
        // Only records the options. enableInternalTracer is ignored in this stub, whereas the real
        // library starts its internal tracer when that flag is set.
        initialized = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        checkFactoryExists();
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        checkFactoryExists();
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        checkFactoryExists();
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        checkFactoryExists();
        return new AudioTrack(id, source);
    }

    /** Returns null, like the real library, when an ICE server entry cannot be used. */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            PeerConnection.Observer observer) {
        checkFactoryExists();
        if (observer == null) {
            return null;
        }
        List<PeerConnection.IceServer> servers = rtcConfig.iceServers;
        if (servers != null) {
            for (PeerConnection.IceServer server : servers) {
                if (!isUsable(server)) {
                    return null;
                }
            }
        }
        return new PeerConnection(this, observer);
    }

    public void dispose() {
        checkFactoryExists();
        disposed = true;
        signalingThread.shutdown();
    }

    /** Runs a task on this factory's signaling thread; tasks after dispose() are dropped. */
    void post(Runnable task) {
        try {
            signalingThread.execute(task);
        } catch (RejectedExecutionException ignored) {
            // factory disposed
        }
    }

    private void checkFactoryExists() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }

    /** stun:/stuns:/turn:/turns: URL with a host and an optional numeric port; TURN needs a user and password. */
    private static boolean isUsable(PeerConnection.IceServer server) {
        if (server.urls.isEmpty()) {
            return false;
        }
        for (String url : server.urls) {
            if (url == null) {
                return false;
            }
            int colon = url.indexOf(':');
            if (colon < 0) {
                return false;
            }
            String scheme = url.substring(0, colon);
            boolean turn = scheme.equals("turn") || scheme.equals("turns");
            if (!turn && !scheme.equals("stun") && !scheme.equals("stuns")) {
                return false;
            }
            String hostPort = url.substring(colon + 1);
            int query = hostPort.indexOf('?');
            if (query >= 0) {
                hostPort = hostPort.substring(0, query);
            }
            String host = hostPort;
            String port = null;
            if (hostPort.startsWith("[")) {
                int close = hostPort.indexOf(']');
                if (close < 0) {
                    return false;
                }
                host = hostPort.substring(1, close);
                if (close + 1 < hostPort.length()) {
                    if (hostPort.charAt(close + 1) != ':') {
                        return false;
                    }
                    port = hostPort.substring(close + 2);
                }
            } else if (hostPort.lastIndexOf(':') >= 0) {
                host = hostPort.substring(0, hostPort.lastIndexOf(':'));
                port = hostPort.substring(hostPort.lastIndexOf(':') + 1);
            }
            if (host.isEmpty() || host.contains("/")) {
                return false;
            }
            if (port != null) {
                try {
                    int p = Integer.parseInt(port);
                    if (p < 1 || p > 65535) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            if (turn && (server.username.isEmpty() || server.password.isEmpty())) {
                return false;
            }
        }
        return true;
    }
}
