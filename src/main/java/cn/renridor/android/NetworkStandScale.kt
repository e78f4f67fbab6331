/*
 * Runs one client session against a networked weighing stand, using a request function and an
 * optional push stream, and exposes Compose state for the UI. connect creates a session id and a
 * new generation number. It then starts a stream collector, a polling loop and a heartbeat loop.
 * The collector and poller pass payloads through accept, which drops stale ones and may start
 * entry automatically. operate sends one control action at a time, and for tare it waits until the
 * zero is applied and remembered. close advances the generation so that every loop and pending
 * action sees itself as stale.
 */
package cn.renridor.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

internal class NetworkStandScale(
    private val scope: CoroutineScope,
    private val controlDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val stream: (suspend ((JSONObject) -> Unit) -> Unit)? = null,
    private val request: suspend (String, JSONObject?) -> JSONObject
) {
    var snapshot: JSONObject by mutableStateOf(JSONObject()); private set
    var error: String by mutableStateOf("")
    var busy: Boolean by mutableStateOf(false); private set
    var tarePending: Boolean by mutableStateOf(false); private set
    var receivedAt: Long by mutableLongStateOf(0L); private set
    var session = ""
        private set
    private var active = false
    /**
     * Incremented by connect and close. Each launched job captures it and discards its own results
     * once the value moves on.
     */
    private var generation = 0
    private var entryStarted = false
    private var polling: Job? = null
    private var heartbeat: Job? = null
    private var streaming: Job? = null
    private var streamReceivedAt = 0L
    /**
     * Holds "owner:revision" keys so that end posts at most one stop for each session and
     * revision.
     */
    private val stopped = mutableSetOf<String>()

    fun connect() {
        if (active) return
        active = true
        generation += 1
        val current = generation
        session = UUID.randomUUID().toString().replace("-", "")
        snapshot = JSONObject(); error = ""; busy = false; tarePending = false; entryStarted = false; streamReceivedAt = 0L
        // Stamping streamReceivedAt here is what lets the polling loop back off while the stream
        // is alive.
        streaming = stream?.let { reader -> scope.launch { reader { next -> if (active && generation == current) { streamReceivedAt = System.currentTimeMillis(); accept(next) } } } }
        // Poll slowly while the stream delivered recently, quickly otherwise.
        polling = scope.launch { while (isActive && active && generation == current) { try {
            // Each result is re-checked against active and generation after the suspend. If the
            // stand reports unavailable, polling ends for this session while the stream and
            // heartbeat keep running. Example: a stream message 1 s ago gives a 5,000 ms wait, and
            // none within 1.5 s gives 500 ms.
            val next = request("GET", null); if (!active || generation != current) return@launch
            accept(next); if (!next.optBoolean("available")) { error = "联网称重暂不可用，请检查设备连接及固件版本"; return@launch }
        } catch (e: Exception) { if (e is CancellationException) throw e; if (active && generation == current) error = e.message.orEmpty() }; delay(if (System.currentTimeMillis() - streamReceivedAt < 1500) 5_000 else 500) } }
        // Waits 5 s before the first beat, then beats every 5 s. Any failure other than
        // cancellation is ignored, so a missed heartbeat does not end the loop.
        heartbeat = scope.launch { if (!isActive || !active || generation != current) return@launch; delay(5_000)
            while (true) {
                if (NetworkStandReading(snapshot, session, receivedAt).owned) {
                    try { request("POST", JSONObject().put("action", "heartbeat").put("sessionId", session)) } catch (e: Exception) { if (e is CancellationException) throw e }
                }
                if (!isActive || !active || generation != current) return@launch
                delay(5_000)
            }
        }
    }

    private fun accept(next: JSONObject) {
        val incomingRevision = next.optLong("revision")
        val currentRevision = snapshot.optLong("revision")
        // With snapshot revision 7, a payload with revision 6 is dropped. A payload with revision
        // 7 goes on to the sequence check.
        if (incomingRevision < currentRevision) return
        val reported = next.optJSONObject("reported") ?: JSONObject()
        val live = snapshot.optJSONObject("reported") ?: JSONObject()
        // Within the same revision and boot, drop reports older than the one already held.
        if (incomingRevision == currentRevision && reported.optLong("bootId") == live.optLong("bootId") && reported.optLong("sequence") < live.optLong("sequence")) return
        snapshot = next
        receivedAt = System.currentTimeMillis()
        error = ""
        // Auto-entry fires once per connect. It requires the first fresh, available payload that
        // reports no active state while no action is busy.
        if (active && !entryStarted && !busy && next.optBoolean("available") && reading().fresh(System.currentTimeMillis()) && !next.optBoolean("active")) {
            entryStarted = true
            operate("start", "perch")
        }
    }

    fun operate(action: String, mode: String, confirmed: Boolean = false) {
        // Calls made while another action or a tare is outstanding are dropped silently. There is
        // no queue.
        if (!active || busy || tarePending) return
        busy = true; tarePending = action == "tare"; error = ""
        val current = generation
        val owner = session
        val body = JSONObject().put("action", action).put("sessionId", owner).put("revision", snapshot.optLong("revision")).put("mode", mode).put("confirmed", confirmed)
        // The action runs on its own supervised scope so it outlives cancellation of the shared
        // scope. It is cancelled in finally.
        val control = CoroutineScope(SupervisorJob() + controlDispatcher)
        control.launch { try {
            // If the session ended during the request, the response goes to end so the stand can
            // be stopped. A stop action is not echoed.
            val next = withTimeout(5_000) { request("POST", body) }; if (!active || generation != current) { if (action != "stop") end(next, owner); return@launch }; accept(next)
            // A tare must be applied and then remembered by the device before it counts.
            if (action == "tare") { busy = false; waitApplied(current, body.getLong("revision") + 1); if (!snapshot.optJSONObject("reported")!!.optBoolean("remembered")) {
                    val expected = snapshot.optLong("revision") + 1; val remember = JSONObject().put("action", "remember").put("sessionId", owner).put("revision", snapshot.optLong("revision"))
                    val remembered = request("POST", remember); if (!active || generation != current) { end(remembered, owner); return@launch }
                    accept(remembered); waitApplied(current, expected) }
                if (snapshot.optJSONObject("reported")?.optBoolean("remembered") != true) throw IllegalArgumentException("设备未确认保存零点，请重试") }
            } catch (e: Exception) { if (e is CancellationException) throw e; if (active && generation == current) error = e.message.orEmpty() }
            finally { if (generation == current) { busy = false; tarePending = false }; control.cancel() } }
    }

    /**
     * Makes up to 24 checks 250 ms apart, about 6 s in all. It fails if the revision passes the
     * expected one, or if a non-pending report carries a nonzero error. It issues its own GET only
     * when nothing replaced the snapshot during the delay.
     */
    private suspend fun waitApplied(current: Int, expected: Long) { repeat(24) { if (!active || generation != current) throw CancellationException(); if (snapshot.optLong("revision") > expected) throw IllegalArgumentException("称重操作已变化，请重新核对状态"); val stateful = reading(); if (!stateful.pending && stateful.report.optInt("error") != 0) throw IllegalArgumentException("设备未完成去皮或保存，请重试"); if (stateful.ready(System.currentTimeMillis()) && stateful.report.optBoolean("tared")) return; val observed = snapshot; delay(250); if (snapshot === observed) { val next = request("GET", null); if (!active || generation != current) throw CancellationException(); accept(next) } }; throw IllegalStateException("设备未确认保存零点，请重试") }

    /**
     * A stop is posted only when the response's sessionId matches the owner and its key is new. It
     * runs on an IO scope with a 5 s cap, and failures are swallowed.
     */
    private fun end(next: JSONObject, owner: String) { if (next.optString("sessionId") == owner && stopped.add("$owner:${next.optLong("revision")}")) { val body = JSONObject().put("action", "stop").put("sessionId", owner).put("revision", next.optLong("revision")); CoroutineScope(Dispatchers.IO).launch { withTimeoutOrNull(5_000) { runCatching { request("POST", body) } } } } }

    /**
     * The generation is bumped before the jobs are cancelled, so code still in flight takes its
     * stale branch.
     */
    fun close() { active = false; busy = false; tarePending = false; generation += 1; polling?.cancel(); heartbeat?.cancel(); streaming?.cancel(); if (reading().owned) end(snapshot, session) }
    private fun reading() = NetworkStandReading(snapshot, session, receivedAt)
}

/**
 * The defaults −1 and −2 make a report lacking both revisions count as not applied. The config,
 * the reported state and the boot setting must all be disabled, with the stand OFF, idle and
 * capture below zero.
 */
internal fun scaleRewardsPaused(d: JSONObject): Boolean {
  val reported = d.optJSONObject("reported") ?: return false
  return !d.optBoolean("_cached") &&
    !reported.optBoolean("bluetoothWeighing") &&
    d.optBoolean("online") &&
    d.optBoolean("reportFresh") &&
    reported.optInt("appliedRevision", -1) == d.optInt("revision", -2) &&
    d.optJSONObject("config")?.let { !it.optBoolean("enabled", true) } == true &&
    !reported.optBoolean("enabled", true) &&
    !reported.optBoolean("bootEnabled", true) &&
    reported.optString("state") == "OFF" &&
    reported.optString("error").isBlank() &&
    !reported.optBoolean("homing") &&
    !reported.optBoolean("armed") &&
    !reported.optBoolean("feedingActive") &&
    !reported.optBoolean("servoRamping") &&
    reported.optInt("capture", -1) < 0
}

internal suspend fun awaitScaleRewardState(
  read: suspend () -> JSONObject,
  test: (JSONObject) -> Boolean,
  pause: suspend (Long) -> Unit = { delay(it) },
): JSONObject {
  // Makes at most 20 reads with a 1 s pause between them. No pause follows the last read, so the
  // pauses total 19 s.
  repeat(20) { attempt ->
    coroutineContext.ensureActive()
    val data = read()
    if (test(data)) return data
    if (attempt < 19) pause(1_000)
  }
  // error throws IllegalStateException with this message.
  error("等待设备确认状态超时")
}
