package app.media

import app.camera.recording.WebRtcViewer
import com.braritia.ui.WatchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun watchStreamCoroutine(streamId: String, token: String, hostActivity: WatchActivity, audioEnabled: Boolean, sessionId: String) {
    try {
        val turn = withContext(Dispatchers.IO) { WatchSessionCoroutine(hostActivity, token) }

        // The scheme swap turns https into wss and http into ws; the stream ID and token go
        // straight into the path and query.
        val wsUrl = "https://api.app.example".replace("https://", "wss://").replace("http://", "ws://") +
            "/stream/ws/$streamId/watch?token=$token"

        val viewer = WebRtcViewer(
            signalingWebSocketUrl = wsUrl,
            remoteRenderer = hostActivity.binding.remoteView,
            turnUrl = turn.url,
            turnUser = turn.username,
            turnPass = turn.credential,
            audioEnabled = audioEnabled,
            listener = StreamEventHandler(hostActivity, sessionId),
            attestationProvider = hostActivity.buildAttestationProvider(),
            onError = { hostActivity.runOnUiThread { hostActivity.onError(it) } }
        )
        // The viewer is stored only after start returns, so a start that throws leaves
        // webRtcViewer unset.
        viewer.start()
        hostActivity.webRtcViewer = viewer

    } catch (e: Exception) {
        // A null message reaches onError as an empty string.
        hostActivity.runOnUiThread { hostActivity.onError(e.message ?: "") }
    }
}
