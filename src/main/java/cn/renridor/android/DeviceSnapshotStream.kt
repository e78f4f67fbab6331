/*
 * Keeps a WebSocket subscription alive, reconnecting with capped exponential backoff until the
 * coroutine is cancelled or access is lost. Each attempt authorizes with a freshly fetched
 * credential, and the listener forwards OkHttp callbacks as frames into a per-attempt channel that
 * the coroutine drains in order. Messages whose type equals the channel name hand their data
 * object to onSnapshot. Every attempt, even one that returns, ends by cancelling the socket and
 * reporting onConnected(false).
 */
package cn.renridor.android

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.coroutineContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

suspend fun collectDeviceSnapshots(
    client: OkHttpClient,
    url: String,
    channel: String,
    credential: suspend () -> String,
    onConnected: (Boolean) -> Unit,
    onSnapshot: (JSONObject) -> Unit,
    onDisconnected: () -> Unit,
    reconnectMillis: Long = 1_000,
    heartbeatTimeoutMillis: Long = 35_000,
    onAccessLost: () -> Unit = {},
) {
    // Reset to zero by each valid non-error message, so the backoff restarts after a working
    // connection.
    var attempt = 0
    while (coroutineContext.isActive) {
        // UNLIMITED lets listener callbacks trySend from OkHttp's threads without suspending.
        val events = Channel<SnapshotFrame>(Channel.UNLIMITED)
        var socket: WebSocket? = null
        try {
            val credentialValue = credential()
            socket = client.newWebSocket(
                Request.Builder().url(url).header("Authorization", "Native $credentialValue").build(),
                object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        events.trySend(SnapshotFrame.Open)
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        events.trySend(SnapshotFrame.Message(text))
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        webSocket.close(code, reason)
                        events.trySend(SnapshotFrame.Closed())
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        events.trySend(SnapshotFrame.Closed())
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        // Only a 401 or 403 response stops reconnecting; a failure with no
                        // response retries.
                        events.trySend(SnapshotFrame.Closed(retry = response?.code !in listOf(401, 403)))
                    }
                },
            )
            while (coroutineContext.isActive) {
                // Silence for heartbeatTimeoutMillis counts as a dead connection and reconnects.
                val event = withTimeoutOrNull(heartbeatTimeoutMillis) { events.receive() } ?: break
                when (event) {
                    SnapshotFrame.Open -> {
                        onConnected(true)
                    }
                    is SnapshotFrame.Message -> {
                        // A credential that changed since the socket was opened forces a reconnect.
                        if (credential() != credentialValue) {
                            // This breaks to reconnect with the new credential, whereas an error
                            // message returns.
                            onAccessLost()
                            break
                        }
                        val message = runCatching { JSONObject(event.text) }.getOrNull()
                        if (message == null) {
                            continue
                        }
                        if (message.optString("type") == "error") {
                            onAccessLost()
                            return
                        }
                        attempt = 0
                        if (message.optString("type") == channel) message.optJSONObject("data")?.let(onSnapshot)
                    }
                    is SnapshotFrame.Closed -> {
                        if (!event.retry) {
                            onAccessLost()
                            return
                        }
                        break
                    }
                }
            }
        } catch (error: Exception) {
            // Other failures, such as credential() throwing, fall through to the retry delay;
            // cancellation is rethrown.
            if (error is CancellationException) throw error
        } finally {
            socket?.cancel()
            // After closing, late callbacks' trySend calls fail instead of queueing.
            events.close()
            onConnected(false)
        }
        if (!coroutineContext.isActive) return
        onDisconnected()
        // With the default 1000 ms, attempts 0 to 3 wait 1, 2, 4 and 8 s; from attempt 4 the shift
        // stays at 4, and 16 s is capped to 10 s.
        delay((reconnectMillis * (1L shl attempt.coerceAtMost(4))).coerceAtMost(10_000))
        attempt += 1
    }
}
