/*
 * Pure top-level helpers for a stand: command gating, a stop-then-poll weighing finish,
 * care-config confirmation and a 20-byte local feeding frame. finishStandWeighing takes its I/O
 * and pause as lambdas, so retry and polling timing can run without a device or real delay.
 */
package cn.renridor.android

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

import org.json.JSONObject

internal fun canSendStandCommand(
    op: Int,
    connected: Boolean,
    reading: StandReading?,
    sameCredential: Boolean,
): Boolean {
    val ready = connected && reading != null && reading.authorized && sameCredential
    // Once ready holds, reading is smart-cast to non-null; op 0x03 needs no reading.current, and
    // any other op does.
    return ready && (op == 0x03 || reading.current)
}

// Sends the stop command up to three times, then polls until the stand clears its weighing flag.
internal suspend fun finishStandWeighing(
    sendStop: suspend () -> Unit,
    read: suspend () -> StandReading?,
    pause: suspend (Long) -> Unit = { delay(it) },
) {
    var stopped = false
    repeat(3) { attempt ->
        if (!stopped) {
            try {
                sendStop()
                stopped = true
            } catch (e: Exception) {
                // Cancellation escapes at once; other failures pause 100 ms and retry, so only the
                // third failure (attempt 2) is rethrown.
                if (e is CancellationException || attempt == 2) throw e
                pause(100)
            }
        }
    }
    // Null readings use up tries too; after 20 polls, error() throws IllegalStateException.
    repeat(20) {
        val reading = read()
        if (reading != null && reading.flags and 0x02 == 0) return
        pause(100)
    }
    error("设备尚未确认结束称重，请保持站架联网并稍后刷新")
}

internal fun standCareConfirmed(snapshot: JSONObject, pending: JSONObject): Boolean {
    val requested = pending.optJSONObject("config") ?: return false
    val effective = snapshot.optJSONObject("config") ?: return false
    val reported = snapshot.optJSONObject("reported") ?: return false
    // With pending revision 7 and snapshot revision 8, this passes only if reported
    // appliedRevision is 8 (missing counts as -1) and the snapshot is online, fresh and uncached.
    if (snapshot.optBoolean("_cached") || !snapshot.optBoolean("online") ||
        !snapshot.optBoolean("reportFresh") || !snapshot.has("revision") ||
        snapshot.optInt("revision") < pending.optInt("revision") ||
        reported.optInt("appliedRevision", -1) != snapshot.optInt("revision")
    ) return false
    for (key in requested.keys().asSequence()) {
        val request = requested.opt(key)
        val value = effective.opt(key)
        // A Boolean enabled is checked on reported enabled and bootEnabled, not on config; numbers
        // compare as doubles, so 5 equals 5.0; an empty request passes.
        val matched = if (key == "enabled" && request is Boolean) {
            reported.opt("enabled") == request && reported.opt("bootEnabled") == request
        } else if (request is Number && value is Number) {
            request.toDouble() == value.toDouble()
        } else {
            request == value
        }
        if (!matched) return false
    }
    return true
}

// Frame layout: header, op, 8-byte nonce, sequence (LE), cycles, flags, timestamp (LE).
internal fun localFeedingFrame(intent: JSONObject, query: Boolean = false): ByteArray {
    val nonce = intent.getString("nonce")
    require(nonce.matches(Regex("[0-9a-fA-F]{16}")) && nonce != "0000000000000000")
    val sequence = intent.getLong("sequence")
    val at = intent.getLong("at")
    val action = intent.getInt("action")
    val cycles = intent.getInt("cycles")
    // The at range fits four unsigned bytes, since 4_102_444_800 is below 2^32; cycles is checked
    // only for action 1.
    require(sequence in 0..0x7FFF_FFFF && at in 1_700_000_000..4_102_444_800 &&
        action in 1..2 && (action == 2 || cycles in 1..10))
    return ByteArray(20).also { bytes ->
        bytes[0] = 0x0F
        bytes[1] = (if (query) 3 else action).toByte()
        nonce.chunked(2).forEachIndexed { index, item ->
            bytes[2 + index] = item.toInt(16).toByte()
        }
        repeat(4) { index ->
            bytes[10 + index] = (sequence ushr (index * 8)).toByte()
            bytes[16 + index] = (at ushr (index * 8)).toByte()
        }
        bytes[14] = cycles.toByte()
        bytes[15] = (
            (if (intent.getBoolean("automatic")) 0x01 else 0) or
            (if (!query && action == 1 && intent.optBoolean("shared")) 0x80 else 0)
            ).toByte()
    }
}

/**
 * A non-positive authorizedAt never comes due; with authorizedAt 100_000, it is due at now
 * 160_000.
 */
internal fun standAuthorizationDue(now: Long, authorizedAt: Long): Boolean =
    authorizedAt > 0 && now - authorizedAt >= 60_000

internal fun standCapabilityUnavailable(
    authorized: Boolean,
    statusReceived: Boolean,
    waitedSamples: Int,
): Boolean = authorized && statusReceived && waitedSamples >= 10
