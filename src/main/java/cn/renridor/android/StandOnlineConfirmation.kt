/*
 * Waits for a device report accepted by freshProvisionReport by racing a pushed subscription
 * against a fixed-interval poll of read. Both paths feed one CompletableDeferred, so the first
 * accepted report or fatal error decides the result, and a timeout raises an error instead. The
 * finally block cancels both workers on every exit path.
 */
package cn.renridor.android

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import kotlin.coroutines.coroutineContext

suspend fun awaitStandOnline(
    read: suspend () -> JSONObject,
    subscribe: suspend ((JSONObject) -> Unit, (Exception) -> Unit) -> Unit,
    timeoutMillis: Long = 120_000,
    pollMillis: Long = 2_000,
): JSONObject {
    // SupervisorJob() has no parent, so this scope is detached from the caller's job, and only the
    // finally block stops its two coroutines.
    val scope = CoroutineScope(coroutineContext + SupervisorJob())
    val result = CompletableDeferred<JSONObject>()
    // A complete call on an already-completed deferred has no effect, so the first accepted report
    // wins over later ones from either path.
    fun accept(report: JSONObject) {
        if (freshProvisionReport(report)) result.complete(report)
    }
    scope.launch {
        try {
            subscribe(::accept) { error -> result.completeExceptionally(error) }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Polling below remains the fallback.
        }
    }
    scope.launch {
        while (isActive && !result.isCompleted) {
            try {
                accept(read())
            } catch (error: CancellationException) {
                throw error
            } catch (error: DeviceHttpException) {
                // Statuses 401, 403 and 404 end the wait with that error, while any other status
                // keeps polling.
                if (error.status in listOf(401, 403, 404)) result.completeExceptionally(error)
            } catch (_: Exception) {
                // Other read failures are retried on the next poll.
            }
            delay(pollMillis)
        }
    }
    try {
        return withTimeoutOrNull(timeoutMillis) { result.await() }
            ?: error("暂时未确认设备上线，请检查家庭网络后重试。")
    } finally {
        // Cancel the remaining subscriber and poller.
        result.cancel()
        scope.cancel()
    }
}
