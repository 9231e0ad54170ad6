/*
 * Fetches the TURN settings on the IO dispatcher, builds a WebSocket watch URL for the stream and
 * starts a WebRtcViewer that draws into the activity's remote view. The viewer is stored on the
 * activity after it starts.
 */
package app.media

import app.api.TurnConfig
import app.camera.recording.WebRtcViewer
import com.braritia.ui.WatchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun watchStreamCoroutine(streamId: String, token: String, hostActivity: WatchActivity, audioEnabled: Boolean, sessionId: String) {
    try {
        @Suppress("UNCHECKED_CAST")
        val turn = withContext(Dispatchers.IO, LoadAuthCoroutine(hostActivity, token, null) as suspend CoroutineScope.() -> TurnConfig)

        val wsUrl = "https://api.app.example".replace("https://", "wss://").replace("http://", "ws://") +
            "/stream/ws/$streamId/watch?token=$token"

        val viewer = WebRtcViewer(
            wsUrl,
            hostActivity.binding.remoteView,
            turn.url,
            turn.username,
            turn.credential,
            audioEnabled,
            WatchUiThreadAction(hostActivity, sessionId),
            hostActivity.liveEndedListener(),
            ActivityActionFunction(3, hostActivity)
        )
        viewer.start()
        hostActivity.viewer = viewer

    } catch (e: Exception) {
        // Any failure, including the TURN fetch, is reported through onError on the UI thread,
        // with an empty message if the exception has none.
        hostActivity.runOnUiThread { hostActivity.onError(e.message ?: "") }
    }
}
