/*
 * Starts the live broadcast from a coroutine on the IO dispatcher. Without a stored access token
 * it does nothing. Otherwise it makes two blocking backend calls in sequence: it creates the room,
 * then fetches the TURN config, and then builds the signaling URL. After the broadcaster starts,
 * it is attached to the current encoder, wired to the view model's callbacks and published as the
 * view model's `streamer`. Any exception is logged and leaves no streamer set.
 */
package app.media;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Surface;

import app.api.BillingApiClient;
import app.api.TurnConfig;
import app.camera.recording.CameraEncoder;
import app.camera.recording.EncoderTask;
import app.camera.recording.WebRtcBroadcaster;
import app.core.DelegatingHolder;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Inicia o broadcaster WebRTC: cria a sala no backend (via [BillingApiClient]),
 * obtém a config TURN, conecta o WebSocket de sinalização e liga a saída do
 * encoder na superfície do broadcaster (async via CameraEncoder.cameraHandler).
 */
public final class StartWebRtcAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GoLiveViewModel viewModel;

    public StartWebRtcAction(GoLiveViewModel viewModel, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body runs straight through, so invoke returns only after startup has finished or
        // failed.
        StartWebRtcAction action = (StartWebRtcAction) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new StartWebRtcAction(viewModel, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        GoLiveViewModel $this = viewModel;
        SharedPreferences sp = $this.prefs;
        // A failure passed in on resume is rethrown before any network work starts.
        ResultKt.throwOnFailure(result);

        try {
            DelegatingHolder holder = new DelegatingHolder(3, $this);
            BillingApiClient billing = new BillingApiClient(holder);
            String token = sp.getString("access_token", null);
            if (token == null) {
                // Without a token the broadcast is silently skipped.
                return unit;
            }

            String roomId = billing.createRoom(token);

            // The token is read again after each backend call, so a value stored in the meantime
            // is used. If the key was removed, the first token is the fallback.
            String latestToken = sp.getString("access_token", null);
            TurnConfig config = billing.fetchTurnConfig(latestToken == null ? token : latestToken);

            String urlToken = sp.getString("access_token", null);
            String signalingUrl = "wss://ws.streaming.example/stream/ws/" + roomId + "/broadcast?token="
                    + (urlToken != null ? urlToken : token);
            WebRtcBroadcaster broadcaster = new WebRtcBroadcaster($this.getApplication(),
                    signalingUrl, $this.videoWidth, $this.videoHeight, config.url, config.username, config.credential);
            // The broadcaster is started before its surface is handed to the encoder.
            broadcaster.start();

            CameraEncoder ce = $this.proxy;
            if (ce != null) {
                Surface surface = broadcaster.surface;
                // The handoff is posted to the encoder's camera handler so it runs on the thread
                // that owns the codecs. If no encoder exists yet, no frames reach the broadcaster.
                ce.cameraHandler.post(new EncoderTask(2, ce, surface));
            }
            broadcaster.listener = $this.pendingJob;
            // Kind 2 makes the reporter return the encoder's orientation hint.
            broadcaster.reporter = new AlertAction($this, 2);
            // The streamer is published last, so AlertAction sends WebRTC alert messages only to a
            // started and fully wired broadcaster.
            $this.streamer = broadcaster;
            Log.d("GoLiveViewModel", "WebRTC broadcaster started, room=".concat(roomId));
        } catch (Exception e) {
            // Only Exceptions are caught here. Errors propagate, and in both cases streamer keeps
            // its previous value.
            Log.e("GoLiveViewModel", "startWebRtcBroadcaster failed: " + e.getMessage());
        }

        return unit;
    }
}
