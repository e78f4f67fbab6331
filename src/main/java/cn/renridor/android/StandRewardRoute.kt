package cn.renridor.android

import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

internal object StandRewardRoute {
    const val READ_TIMEOUT_MS = 1_500
    const val READ_BUDGET_MS = 3_000L

    /** Returns true only when stand shadow state is safe to use for cloud writes. */
    fun cloudReady(snapshot: JSONObject, now: Instant = Instant.now()): Boolean =
        !snapshot.optBoolean("_cached") &&
            standConnectionStatus(snapshot, now) == "在线" &&
            snapshot.opt("revision") is Number &&
            snapshot.optJSONObject("config")?.opt("enabled") is Boolean

    /** True when the latest cloud revision has not yet been confirmed as applied. */
    fun pendingCloud(snapshot: JSONObject): Boolean {
        val revision = snapshot.opt("revision") as? Number ?: return false
        val appliedRevision = snapshot.optJSONObject("reported")?.opt("appliedRevision") as? Number ?: return false
        return revision.toLong() > appliedRevision.toLong()
    }

    /**
     * Other IOExceptions are not treated as unavailability.
     */
    fun readUnavailable(error: Exception): Boolean =
        error is SocketTimeoutException ||
            error is UnknownHostException ||
            error is SocketException

    /** Writes through the cloud when a ready snapshot is available, otherwise falls back to Bluetooth. */
    suspend fun change(
        initial: JSONObject,
        target: Boolean,
        read: suspend () -> JSONObject,
        local: suspend () -> Boolean,
        write: suspend (JSONObject) -> JSONObject,
        now: () -> Instant = Instant::now,
    ): StandRewardResult {
        // A ready initial snapshot skips the read, so the write carries the revision the caller
        // already saw.
        if (cloudReady(initial, now())) return changeCloud(target, write, initial)
        var readError: Exception? = null
        // Bluetooth proves only current radio state. Never let an old cached ack
        // replace the accountable cloud copy, and keep a pending cloud revision
        // blocked instead of silently diverging across transports.
        val localCandidate = !initial.optBoolean("_cached") &&
            standConnectionStatus(initial, now()) == "离线" && !pendingCloud(initial)
        // Try Bluetooth before reading when the stand is known to be offline.
        if (localCandidate && changeBluetooth(local)) return StandRewardResult.Local
        val fresh = try {
            currentCoroutineContext().ensureActive()
            val result = read()
            // Checked again after the read so a cancelled caller never goes on to write.
            currentCoroutineContext().ensureActive()
            result
        } catch (error: Exception) {
            // Only transport unavailability falls through to Bluetooth; cancellation and any other
            // failure propagate unchanged.
            if (error is CancellationException || !readUnavailable(error)) throw error
            readError = error
            null
        }
        if (fresh != null && cloudReady(fresh, now())) return changeCloud(target, write, fresh)
        // A fresh snapshot without both revision numbers cannot prove anything about confirmation,
        // so the initial one stays authoritative.
        val freshReady = fresh?.opt("revision") is Number &&
            fresh?.optJSONObject("reported")?.opt("appliedRevision") is Number
        val latest = fresh?.takeIf { freshReady } ?: initial
        // The revision pending in the initial snapshot must be confirmed by the latest report.
        val unconfirmed = pendingCloud(initial) &&
            (latest.optJSONObject("reported")?.optLong("appliedRevision", -1L) ?: -1L) < initial.optLong("revision")
        if (pendingCloud(latest) || unconfirmed) {
            throw IOException("上次云端设置尚未确认，请恢复联网并刷新设备状态后再操作")
        }
        // Bluetooth is tried here only if it was not already attempted above.
        if (!localCandidate && changeBluetooth(local)) return StandRewardResult.Local
        // The network error, when there was one, is surfaced in preference to the generic offline
        // message.
        throw readError ?: IOException("站架当前不在线且未连接蓝牙，请联网或靠近设备后重试；本次未发送")
    }

    private suspend fun changeCloud(
        target: Boolean,
        write: suspend (JSONObject) -> JSONObject,
        snapshot: JSONObject,
    ): StandRewardResult {
        currentCoroutineContext().ensureActive()
        // The config is copied through its JSON text so that setting enabled never alters the
        // caller's snapshot.
        val config = JSONObject(snapshot.getJSONObject("config").toString()).put("enabled", target)
        val body = JSONObject()
            .put("revision", snapshot.getInt("revision"))
            .put("config", config)
        return try {
            val result = write(body)
            currentCoroutineContext().ensureActive()
            StandRewardResult.Cloud(result)
        } catch (error: Exception) {
            // The write may have reached the stand; ask for a state refresh before retrying.
            if (error is CancellationException) throw error
            // Every non-cancellation failure becomes an IOException that keeps the original as its
            // cause.
            throw IOException("云端指令结果待确认，请刷新设备状态后再操作：${error.message.orEmpty()}", error)
        }
    }

    private suspend fun changeBluetooth(local: suspend () -> Boolean): Boolean {
        currentCoroutineContext().ensureActive()
        val result = local()
        currentCoroutineContext().ensureActive()
        return result
    }
}
