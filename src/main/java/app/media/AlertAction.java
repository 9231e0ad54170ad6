/*
 * Handles a motion or sound alert for the live screen, or reports the camera orientation,
 * depending on `kind`. For kind 0 it records a clip, and for kinds 0 and 1 it sends a one-byte
 * marker to connected WebSocket viewers and a named message through the WebRTC broadcaster. Any
 * other kind returns the encoder's orientation hint. All state is read from the owning view model
 * at call time, so each call reflects the current encoder, viewers and broadcaster.
 * `GoLiveSurfaceListener` builds kinds 0 and 1, and `StartWebRtcAction` builds kind 2.
 */
package app.media;

import app.camera.recording.CameraEncoder;
import app.camera.recording.CameraTask;
import app.camera.recording.WebRtcBroadcaster;

import com.braritia.streaming.PushService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.java_websocket.WebSocket;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AlertAction implements Function0<Object> {
    public final int kind;
    public final GoLiveViewModel owner;

    public AlertAction(GoLiveViewModel owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        GoLiveViewModel owner = this.owner;
        // Returned by the default case when no encoder exists, so the orientation report falls
        // back to 0.
        int none = 0;
        switch (kind) {
            case 0: {
                // ── Inicia gravação do clipe ──────────────────────────────────
                CameraEncoder p = owner.proxy;
                if (p != null) {
                    // The timestamp has second resolution and a fixed US locale, so its digits do
                    // not change with the device language. Two alerts within the same second would
                    // produce the same file name.
                    String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    String res = owner.hdEnabled ? "HD" : "SD";
                    // Gives names like sentinel_motion_HD_<timestamp>.mp4, where HD or SD follows
                    // the view model's hdEnabled flag when the alert fires.
                    File dest = new File(owner.getOutputDir(), "sentinel_motion_" + res + "_" + ts + ".mp4");
                    ActivityActionFunction onFinished = new ActivityActionFunction(1, owner);
                    // The recording is posted to the encoder's camera handler instead of being
                    // started here, so it runs on that handler's thread.
                    p.cameraHandler.post(new CameraTask(p, dest, onFinished, 0));
                }

                // The list is a CopyOnWriteArrayList, so the loop sees a snapshot and viewers that
                // join or leave during it cause no error.
                CopyOnWriteArrayList clients = owner.localServer.viewers;
                if (!clients.isEmpty()) {
                    // The motion path sends the single byte 5. Only open connections receive it.
                    byte[] msg = {5};
                    for (WebSocket conn : (CopyOnWriteArrayList<WebSocket>) clients) {
                        if (conn.isOpen()) {
                            conn.send(msg);
                        }
                    }
                }

                // The preference defaults to true, so alerts go out unless the key was explicitly
                // set to false. No message is sent before the broadcaster is assigned.
                if (owner.prefs.getBoolean("motion_alerts_enabled", true)) {
                    WebRtcBroadcaster wr = owner.streamer;
                    if (wr != null) {
                        wr.sendMessage("motion-alert",
                            PushService.deviceTag(owner.getApplication()));
                    }
                }
                return unit;
            }
            case 1: {
                CopyOnWriteArrayList clients = owner.localServer.viewers;
                if (!clients.isEmpty()) {
                    // The sound path sends the single byte 6 to local viewers.
                    byte[] msg = {6};
                    for (WebSocket conn : (CopyOnWriteArrayList<WebSocket>) clients) {
                        if (conn.isOpen()) {
                            conn.send(msg);
                        }
                    }
                }

                // Sound alerts are gated by the same preference key as motion alerts.
                if (owner.prefs.getBoolean("motion_alerts_enabled", true)) {
                    WebRtcBroadcaster wr = owner.streamer;
                    if (wr != null) {
                        wr.sendMessage("sound-alert",
                            PushService.deviceTag(owner.getApplication()));
                    }
                }
                return unit;
            }
            // Unlike cases 0 and 1, which return Unit, this case returns a boxed int.
            default: {
                CameraEncoder p = owner.proxy;
                return p != null ? p.getOrientationHint() : none;
            }
        }
    }
}
