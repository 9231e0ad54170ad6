/*
 * Keeps one WebSocket to the push server open from a foreground service and turns each message it
 * receives into a notification. onStartCommand posts the ongoing notification and, guarded by the
 * running flag, launches a single listenLoop coroutine. Each pass of that loop picks a token from
 * the auth preferences, opens a socket, suspends until the listener reports a close or failure,
 * then waits a back-off before the next pass. onDestroy clears running, closes the current socket
 * and cancels the scope, which ends the loop.
 */
package com.braritia.streaming

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import app.api.BillingApiClient
import com.braritia.R
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Persistent foreground service that keeps a WebSocket connection open to the push server,
 * so motion/sound alerts arrive while the app is in the background.
 *
 * Reconnects with exponential back-off.
 */
class PushService : Service() {


    companion object {
        /** This install's tag: the push server skips the device that raised an alert. */
        @JvmStatic
        fun deviceTag(context: Context): String {
            // Generated once and stored in the device preferences, so later calls, and later runs
            // of the app, return the same tag until app data is cleared.
            val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
            return prefs.getString("device_tag", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_tag", it).apply() }
        }
    }

    /**
     * The loop runs on the IO dispatcher, where the blocking token refresh may run; onDestroy
     * cancels this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * OkHttp pings every 30 seconds; a missed pong fails the socket, which reaches onFailure and
     * so the reconnect path.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(30, TimeUnit.SECONDS)
        .build()
    private val reconnectDelay = AtomicInteger(2_000)
    /**
     * Written on the main thread and read by the loop on an IO thread; it also stops repeated
     * start commands from launching a second loop.
     */
    @Volatile private var running = false
    private var socket: WebSocket? = null
    /**
     * Lazy because a Service has no attached context while its fields are initialised.
     */
    private val preferencesProvider by lazy { getSharedPreferences("auth", MODE_PRIVATE) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, "braritia_live")
            .setSmallIcon(R.drawable.ic_stream)
            .setContentTitle("Braritia")
            .setContentText("Listening for motion and sound alerts.")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
        startForeground(42, notification)

        if (!running) {
            running = true
            scope.launch { listenLoop() }
        }
        // START_STICKY asks the system to recreate the service after killing it, which re-enters
        // here with a null intent and a fresh running flag.
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        socket?.close(1000, "service stopped")
        scope.cancel()
        super.onDestroy()
    }

    private suspend fun listenLoop() {
        var backoff = 2_000L
        while (running) {
            // Tokens are re-read on every pass, so each reconnect refreshes them first; a failed
            // refresh leaves the stored refresh token untouched and falls back to the stored
            // access token.
            val refreshToken = preferencesProvider.getString("refresh_token", null)
            // Prefer a freshly refreshed access token; fall back to the stored one
            val token = if (refreshToken == null) {
                preferencesProvider.getString("access_token", null)
            } else {
                try {
                    val tokens = BillingApiClient(null).refreshTokens(refreshToken)
                    // The rotated refresh token and the premium flag are saved as well;
                    // GoLiveActivity reads that premium flag for its recording limit.
                    preferencesProvider.edit()
                        .putString("access_token", tokens.accessToken)
                        .putString("refresh_token", tokens.refreshToken)
                        .putBoolean("premium", tokens.premium)
                        .apply()
                    tokens.accessToken
                } catch (e: Exception) {
                    preferencesProvider.getString("access_token", null)
                }
            }
            if (token == null) {
                Log.w("PushService", "no token \u2014 stopping push listener")
                stopSelf()
                break
            }

            // Both values are URL-encoded so characters such as '+', '/' or '=' cannot break the
            // query string.
            val url = "wss://push-gateway.example/push/listen?token=" + URLEncoder.encode(token, "UTF-8") +
                "&device_tag=" + URLEncoder.encode(deviceTag(this), "UTF-8")

            // Completes with whether the connection was ever opened once the socket ends
            val closed = CompletableDeferred<Boolean>()
            var opened = false
            val request = Request.Builder().url(url).build()
            val listener = object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    opened = true
                }

                // Each motion-alert or sound-alert of the account's camera device becomes a notification.
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // A message with no type field, or any type other than sound-alert, is shown
                    // as motion; the id is the current time cut to an Int, so each alert gets its
                    // own entry rather than replacing the last.
                    val sound = JSONObject(text).optString("type") == "sound-alert"
                    (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(System.currentTimeMillis().toInt(),
                        NotificationCompat.Builder(this@PushService, "braritia_alerts").setSmallIcon(R.drawable.ic_stream)
                            .setContentTitle(if (sound) "Sound detected" else "Motion detected")
                            .setContentText("Your camera phone picked up " + (if (sound) "sound." else "motion.")).setAutoCancel(true).build())
                }

                // A close from the server is answered, so the socket ends and onClosed follows.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, null)
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    // complete ignores every call after the first, so a failure following a close,
                    // or the reverse, keeps the first result.
                    closed.complete(opened)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    closed.complete(opened)
                }
            }
            socket = client.newWebSocket(request, listener)
            // Stopped while this socket was being made: onDestroy closed only the one before it.
            if (!running) socket?.close(1000, "service stopped")

            val wasOpen = closed.await()
            // onDestroy closing the socket completes the await, so this check ends the loop
            // instead of waiting and reconnecting.
            if (!running) break
            // A socket that opened resets the wait to 2 s; one that never opened doubles it,
            // capped at 60 s, so with no connection the waits run 4, 8, 16, 32, 60, 60 s.
            backoff = if (wasOpen) 2_000L else minOf(backoff * 2, 60_000L)
            delay(backoff)
        }
    }
}
