/*
 * Pauses a scale stand's automatic rewards while a page is open and restores them when it closes,
 * using one request function for GET reads and PUT writes. enter starts a single coroutine: it
 * waits for the earlier restore for the same key, then polls until the stand is idle and fresh. It
 * then either marks a basic stand ready, or PUTs the config with enabled false and waits for the
 * stand to confirm. close starts a restore coroutine that PUTs enabled true only if this page's
 * revision is still current. The companion shares per-key restore tasks, errors and recent local
 * confirmations, which effectiveEnabled reads.
 */
package cn.renridor.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import org.json.JSONObject

internal class ScalePageRewards(
    private val key: String,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val pause: suspend (Long) -> Unit = { delay(it) },
    private val request: suspend (String, JSONObject?) -> JSONObject,
) {
    // Set only when this page's own PUT is accepted. If the stand was already paused it stays
    // null, so close sends no re-enable.
    private var revision: Int? = null
    private var closed = false
    // Kept so close can refresh the local "disabled" confirmation until the restore is confirmed.
    private var pausedRevision: Long? = null
    var ready by mutableStateOf(false)
        private set
    var message by mutableStateOf("正在连接体重秤…")
        private set
    var basic by mutableStateOf(false)
        private set
    private var entering: Deferred<Unit>? = null
    private var handlesRewards = false
    // Captured at construction: the restore task of an earlier page with the same key, which enter
    // awaits before reading any state.
    private val previous = exits[key]
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun enter() {
        // A second call reuses the first coroutine.
        if (entering != null) return
        entering = scope.async {
            // A failed or cancelled earlier restore must not block this page, so its outcome is
            // ignored.
            runCatching { previous?.await() }
            try {
                if (closed) return@async
                // Needs a live, non-cached report with no weighing, motion or error. A full stand
                // must also have applied the current revision and either have rewards disabled or
                // be in BASELINE, WAITING or QUIET.
                val state = waitFor { s ->
                    val reported = s.optJSONObject("reported") ?: JSONObject()
                    !s.optBoolean("_cached") &&
                        s.optBoolean("online") &&
                        s.optBoolean("reportFresh") &&
                        s.optJSONObject("reported") != null &&
                        !reported.optBoolean("bluetoothWeighing") &&
                        !moving(reported) &&
                        reported.optString("error").isBlank() &&
                        (DeviceProtocol.isBasicStand(s) || fresh(s) && (!reported.optBoolean("enabled") ||
                            reported.optString("state") in listOf("BASELINE", "WAITING", "QUIET")))
                }
                // Each check of closed follows a suspension, since close may have run meanwhile.
                if (closed) return@async
                if (DeviceProtocol.isBasicStand(state)) {
                    basic = true
                    ready = true
                    message = "基础版 · 站杆称重"
                    return@async
                }
                // Only from here does close try a restore; before this, close just cancels the
                // scope.
                handlesRewards = true
                message = "正在暂停自动奖励，等待设备确认…"
                // Already paused: no PUT is sent, and the existing setting is kept on exit.
                if (scaleRewardsPaused(state)) {
                    pausedRevision = state.getLong("revision")
                    confirmLocal(key, false, state.getLong("revision"))
                    ready = true
                    message = "自动奖励已暂停"
                    return@async
                }
                // The string round trip copies the config, so the fetched state is not changed.
                // The PUT carries the revision that was just read.
                val config = JSONObject(state.getJSONObject("config").toString()).put("enabled", false)
                val accepted = request("PUT", JSONObject().put("revision", state.getInt("revision")).put("config", config))
                revision = accepted.getInt("revision")
                if (closed) return@async
                // If the PUT response already shows the pause, polling is skipped.
                if (scaleRewardsPaused(accepted)) {
                    pausedRevision = accepted.getLong("revision")
                    confirmLocal(key, false, accepted.getLong("revision"))
                    if (!closed) {
                        ready = true
                        message = "自动奖励已暂停，退出后自动恢复"
                    }
                    return@async
                }
                val paused = waitFor(::scaleRewardsPaused)
                pausedRevision = paused.getLong("revision")
                confirmLocal(key, false, paused.getLong("revision"))
                if (!closed) {
                    ready = true
                    message = "自动奖励已暂停，退出后自动恢复"
                }
            } catch (error: Exception) {
                // The error is only shown, so entering completes normally and close's await of it
                // does not throw.
                message = error.message ?: ""
            }
        }
    }

    fun close() {
        if (closed) return
        closed = true
        ready = false
        if (!handlesRewards) {
            scope.cancel()
            return
        }
        // Renewing the timestamp keeps effectiveEnabled reporting disabled while the restore is in
        // flight.
        pausedRevision?.let { confirmLocal(key, false, it) }
        // Re-enable rewards once the stand is idle, unless another page changed the settings meanwhile.
        val restore = scope.async {
            try {
                // Waits for the pause to settle. A null revision means this page never had a pause
                // accepted, so there is nothing to re-enable.
                entering?.await()
                val exitRevision = revision ?: return@async
                val stable = waitFor { s ->
                    val reported = s.getJSONObject("reported")
                    fresh(s) &&
                        !moving(reported) &&
                        !reported.optBoolean("bluetoothWeighing") &&
                        reported.optString("error").isBlank()
                }
                // If config is already enabled, nothing is sent. Otherwise the revision must still
                // match this page's PUT. For example, accepted 8 and stable 8 sends the PUT, while
                // stable 9 makes check throw.
                val restored = if (stable.getJSONObject("config").getBoolean("enabled")) stable else {
                    check(stable.getInt("revision") == exitRevision) { "其他页面已修改奖励设置，保留最新设置" }
                    request("PUT", JSONObject().put("revision", stable.getInt("revision")).put("config", JSONObject(stable.getJSONObject("config").toString()).put("enabled", true)))
                }
                // Uses the PUT response directly when it already shows the config and the report
                // enabled and applied. Otherwise it polls for that same condition.
                val confirmed = if (fresh(restored) &&
                    restored.optJSONObject("config")?.optBoolean("enabled") == true &&
                    restored.optJSONObject("reported")?.optBoolean("enabled") == true &&
                    restored.optJSONObject("reported")?.optBoolean("bluetoothWeighing") != true
                ) restored else waitFor { s ->
                    fresh(s) &&
                        s.optJSONObject("config")?.optBoolean("enabled") == true &&
                        s.optJSONObject("reported")?.optBoolean("enabled") == true &&
                        s.optJSONObject("reported")?.optBoolean("bluetoothWeighing") != true
                }
                confirmLocal(key, true, confirmed.getLong("revision"))
                message = "自动奖励已恢复"
            } catch (error: Exception) {
                message = error.message ?: ""
                // Rethrown so the Deferred fails and trackRestore records the message in
                // restoreErrors.
                throw error
            }
        }
        trackRestore(key, restore)
        // The scope is cancelled only after restore ends, because restore itself runs in that
        // scope.
        restore.invokeOnCompletion { scope.cancel() }
    }

    private suspend fun waitFor(predicate: (JSONObject) -> Boolean): JSONObject =
        awaitScaleRewardState({ request("GET", null) }, predicate, pause)

    // Example: revision 7 with appliedRevision 6 is not fresh, because the device has not applied
    // the latest config. A missing reported object compares null with an int, so the state is not
    // fresh.
    private fun fresh(state: JSONObject) =
        !state.optBoolean("_cached") && state.optBoolean("online") &&
            state.optBoolean("reportFresh") &&
            state.optJSONObject("reported")?.optInt("appliedRevision") == state.optInt("revision")

    // capture defaults to -1 when absent, so any capture index of 0 or more counts as motion.
    private fun moving(reported: JSONObject) =
        reported.optString("state") in listOf("FILLING", "DISPENSING", "RETURNING") ||
            reported.optBoolean("homing") ||
            reported.optBoolean("armed") ||
            reported.optBoolean("feedingActive") ||
            reported.optBoolean("servoRamping") ||
            reported.optInt("capture", -1) >= 0

    companion object {
        /**
         * Maps each key to its newest restore task, so the next page with that key waits on it.
         */
        private val exits = mutableStateMapOf<String, Deferred<Unit>>()
        val restoreErrors = mutableStateMapOf<String, String>()
        /**
         * Holds, per key, the enabled value, the revision and the confirmation time in
         * milliseconds.
         */
        private val localConfirmed = mutableStateMapOf<String, Triple<Boolean, Long, Long>>()

        internal fun confirmLocal(key: String, enabled: Boolean, revision: Long) {
            restoreErrors.remove(key)
            localConfirmed[key] = Triple(enabled, revision, System.currentTimeMillis())
        }

        fun effectiveEnabled(key: String, state: JSONObject): Boolean {
            val local = localConfirmed[key]
            // The local value wins for 30 seconds while the server revision has not passed it. For
            // example, confirmed at revision 12: state revision 12 returns the local value, and
            // revision 13 falls through.
            if (local != null && System.currentTimeMillis() - local.third < 30_000 && state.optLong("revision") <= local.second) return local.first
            val requested = state.optJSONObject("config")?.optBoolean("enabled") ?: false
            // While a cloud change is pending and unconfirmed, the reported Boolean is used if
            // present; otherwise DeviceProtocol decides.
            if (StandRewardRoute.pendingCloud(state) && !DeviceProtocol.rewardConfirmed(state, state.optLong("revision"), requested)) return state.optJSONObject("reported")?.opt("enabled") as? Boolean ?: return DeviceProtocol.effectiveEnabled(state)
            return DeviceProtocol.effectiveEnabled(state)
        }

        fun pendingRestore(key: String) = exits[key]
        internal fun trackRestore(key: String, task: Deferred<Unit>) {
            restoreErrors.remove(key)
            exits[key] = task
            task.invokeOnCompletion { cause ->
                if (exits[key] === task) {
                    if (cause != null) restoreErrors[key] = cause.message ?: "尚未确认自动奖励恢复，请刷新设备状态"
                    exits.remove(key)
                }
            }
        }
    }
}
