package app.camera.recording;

import android.util.Log;

import app.media.ActivityCallback;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The local (LAN) stream server: peers connect over WebSocket on any interface and get the encrypted
 * frames (tag 3, EncryptStep) and alerts (5 motion, 6 sound). At most maxPeers peers at once: 1 for
 * free accounts, 3 for premium. On open a peer gets the frame size: 1 | width u32 BE | height u32 BE.
 */
public final class P2pServer extends WebSocketServer {
    public final byte[] sessionKey;
    public final int frameWidth;
    public final int frameHeight;
    public final int maxPeers;
    public final CopyOnWriteArrayList<WebSocket> viewers = new CopyOnWriteArrayList<>();
    /** Set by WebSocketServer.run(); null until the server thread started (GoLiveViewModel checks it). */
    public volatile Thread serverThread;
    /** Told the number of peers after each change (GoLiveActivity: "N viewers"). */
    public volatile ActivityCallback listener;

    public P2pServer(byte[] sessionKey, int port, int frameWidth, int frameHeight, int maxPeers) {
        super(new InetSocketAddress(port));
        this.sessionKey = sessionKey;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.maxPeers = maxPeers;
        // Lets a restarted server bind the port again while the previous socket is still in
        // TIME_WAIT.
        setReuseAddr(true);
    }

    @Override
    public void run() {
        // Recorded before super.run(), because that call blocks until the server stops.
        serverThread = Thread.currentThread();
        super.run();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The size check and the add share one lock, so two peers opening at once cannot both pass
        // the check and go over maxPeers.
        synchronized (viewers) {
            if (viewers.size() >= maxPeers) {
                conn.close(CloseFrame.TRY_AGAIN_LATER, "Peer limit reached");
                return;
            }
            viewers.add(conn);
        }
        // The 9 bytes are tag 1, then width and height as big-endian ints (ByteBuffer's default
        // order). For example, 1280x720 gives 01 00 00 05 00 00 00 02 D0.
        conn.send(ByteBuffer.allocate(9).put((byte) 1).putInt(frameWidth).putInt(frameHeight).array());
        report();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // remove returns false for a peer that onOpen rejected or onError already dropped, so each
        // peer is reported only once.
        if (viewers.remove(conn)) {
            report();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Log.w("P2pServer", "peer error: " + ex.getMessage());
        // conn is null when the error belongs to the server itself, for example a failed bind,
        // rather than to a peer.
        if (conn != null && viewers.remove(conn)) {
            report();
        }
    }

    @Override
    public void onStart() {
        Log.d("P2pServer", "listening on " + getPort());
    }

    /** Closes every peer and the port; the session key is zeroed by the caller right after. */
    public void stop(String reason) throws InterruptedException {
        // Clearing first means onClose finds nothing to remove, so no peer counts are reported
        // during shutdown.
        viewers.clear();
        stop(CloseFrame.NORMAL, reason);
    }

    private void report() {
        ActivityCallback callback = listener;
        if (callback != null) {
            callback.invoke(viewers.size());
        }
    }
}
