/*
 * Renders the manual feeding section of the stand device page: a portion picker, the expected
 * piece range, a start button and status text. Tapping the button sends nothing by itself; it
 * opens a confirmation whose perform action creates a request key once, records the committed
 * cycles and outlet mode, and posts them to the feeding start endpoint through deviceDetailAction.
 * On success, applyDeviceDetail updates the page state and the key is cleared. While the key stays
 * set, the picker is locked and a repeat reuses the same key, cycles and outlet mode. All state is
 * shared with the caller through the MutableState fields.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

internal class ManualFeeding(
    private val dualReady: Boolean,
    private val config: MutableState<JSONObject>,
    private val subpath: String,
    private val path: String,
    private val state: MutableState<JSONObject>,
    private val rewardBluetooth: AndroidDeviceBluetooth,
    private val stand: Boolean,
    private val page: String,
    private val scope: CoroutineScope,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject?>,
    private val feedingHistory: MutableState<JSONObject>,
    private val feedingReport: JSONObject,
    private val cycles: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val feedingKey: MutableState<String?>,
    private val requestedAutoOutlet: MutableState<Boolean>,
    private val requestedCycles: MutableIntState,
    private val error: MutableState<String?>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val pendingAutoWeight: MutableState<Boolean?>,
    private val submittingStop: MutableState<Boolean>,
    private val serial: MutableIntState,
    private val refresh: MutableIntState,
    private val pendingAutoUpdate: MutableState<Boolean?>,
    private val rewardJob: MutableState<Job?>,
    private val confirm: MutableState<StandConfirmation?>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text("本次喂食份量", fontSize = 21.sp, fontWeight = FontWeight.SemiBold, color = standText)
        // The cycles text may not be numeric. When parsing gives null, the picker shows 1, the
        // label uses 0 and the start button stays disabled.
        val parsedCycles = cycles.value.toIntOrNull()
        val cycleCount = parsedCycles ?: 1
        // Editing is locked while a send is in flight or an unconfirmed key is pending, so a
        // retried request can't change its cycles.
        val canEdit = !busy.value && feedingKey.value == null
        // In dual mode the per-cycle range is fixed at 1 to 2 pieces. Otherwise it comes from the
        // config minPieces and maxPieces, which default to 1 and 2.
        StandFeedingPortion(
            cycles = cycleCount,
            enabled = canEdit,
            minimumPieces = if (dualReady) 1 else config.value.optInt("minPieces", 1),
            maximumPieces = if (dualReady) 2 else config.value.optInt("maxPieces", 2),
            onChange = { cycles.value = it.toString() }
        )
        // While a key is pending, the label follows the outlet mode recorded with that request,
        // not the current dualReady.
        val autoOutletShown = if (feedingKey.value != null) requestedAutoOutlet.value else dualReady
        // Example: 3 cycles in auto outlet mode gives a minimum of 3 and a maximum of 6 pieces.
        Text(
            feedingPortionLabel(
                minimum = (if (autoOutletShown) 1 else config.value.optInt("minPieces", 1)) * (parsedCycles ?: 0),
                maximum = (if (autoOutletShown) 2 else config.value.optInt("maxPieces", 2)) * (parsedCycles ?: 0)
            )
        )
        Text("实际颗数可能因食物形状而有差异。", color = standMuted, fontSize = 12.sp)
        if (dualReady) {
            Text("自动组合单孔、双孔出料；实际颗数受粮食形状影响。")
        }
        val selectedCycles = parsedCycles ?: 0
        // The lambda is rebuilt only when selectedCycles or one of the listed objects changes.
        // Values such as feedingKey.value and config.value are read when it runs, not when it is
        // built.
        val startFeeding: () -> Unit = remember(
            selectedCycles,
            dualReady,
            config,
            subpath,
            path,
            state,
            rewardBluetooth,
            stand,
            page,
            scope,
            api,
            user,
            lastStandSnapshot,
            dirty,
            carePending,
            feedingHistory
        ) {
            {
                // A pending request key means a retry: reuse the originally requested cycles and outlet mode.
                val committedCycles = if (feedingKey.value != null) requestedCycles.intValue else selectedCycles
                val committedAutoOutlet = if (feedingKey.value != null) requestedAutoOutlet.value else dualReady
                // Example without auto outlet: minPieces 2, maxPieces 4 and 3 cycles give 6 to 12
                // pieces.
                val minimum = (if (committedAutoOutlet) 1 else config.value.optInt("minPieces", 1)) * committedCycles
                val maximum = (if (committedAutoOutlet) 2 else config.value.optInt("maxPieces", 2)) * committedCycles
                // A spread over 5 pieces takes the first heading instead of the second; 6 to 12
                // has a spread of 6 and takes the first. Only the text after the label's first
                // space is kept.
                val rows = listOf(
                    (if (maximum - minimum > 5) "参考范围" else "预计出粮") to feedingPortionLabel(minimum, maximum).substringAfter(" "),
                    "出料方式" to feedingOutletPlan(committedCycles, committedAutoOutlet)
                )
                // Setting confirm only shows the dialog. The request is sent when its perform
                // action runs.
                confirm.value =
                    StandConfirmation(
                        title = "确认本次喂食",
                        button = "开始喂食",
                        message = "请确认食仓有粮，出料口通畅。",
                        summary = rows,
                        perform = {
                            if (feedingKey.value == null) {
                                // The key is created only on the first attempt. Later attempts
                                // keep it along with the stored cycles and mode, so a retry sends
                                // the same payload.
                                feedingKey.value = FeedingStartIdentity.create().requestKey(true)
                                // The payload reads these stored values rather than the committed
                                // ones, so they must be set before it is built.
                                requestedCycles.intValue = committedCycles
                                requestedAutoOutlet.value = committedAutoOutlet
                            }
                            val feedingPath = this@ManualFeeding.path + "/feeding/start"
                            val payload = JSONObject()
                                .put("cycles", requestedCycles.intValue)
                                .put("autoOutlet", requestedAutoOutlet.value)
                                .put("requestKey", feedingKey.value)
                            deviceDetailAction(
                                busy = busy,
                                state = state,
                                pendingFeedingConfig = pendingFeedingConfig,
                                config = config,
                                pendingAutoWeight = pendingAutoWeight,
                                submittingStop = submittingStop,
                                subpath = subpath,
                                path = path,
                                stand = stand,
                                page = page,
                                scope = scope,
                            serial = serial,
                            error = error,
                            api = api,
                            user = user,
                            refresh = refresh,
                            lastStandSnapshot = lastStandSnapshot,
                            dirty = dirty,
                            carePending = carePending,
                            feedingHistory = feedingHistory,
                            pendingAutoUpdate = pendingAutoUpdate,
                            rewardJob = rewardJob,
                            rewardBluetooth = rewardBluetooth,
                                target = feedingPath,
                                body = payload,
                                onSuccess = {
                                    applyDeviceDetail(
                                        page = page,
                                        user = user,
                                        result = it,
                                        stand = stand,
                                        state = state,
                                        lastStandSnapshot = lastStandSnapshot,
                                        dirty = dirty,
                                        carePending = carePending,
                                        error = error,
                                        feedingHistory = feedingHistory,
                                        pendingFeedingConfig = pendingFeedingConfig,
                                        config = config,
                                        subpath = this@ManualFeeding.subpath,
                                        path = this@ManualFeeding.path,
                                        api = api
                                    )
                                    feedingKey.value = null
                                }
                            )
                        }
                    )
            }
        }
        // Enabled only when all of these hold: not busy; cached state has a ready local Bluetooth
        // feeding connection; no Bluetooth feeding is active; cycles are 1 to 10. Without a
        // pending key, there must also be no active report and no pending command. A pending key
        // skips that last check so a retry stays possible.
        StandPrimaryButton(
            onClick = startFeeding,
            enabled = !busy.value && (!state.value.optBoolean("_cached") || rewardBluetooth.hasReadyLocalFeedingConnection()) && rewardBluetooth.metadata.optBoolean("feedingActive") != true && (feedingKey.value != null || (feedingReport.optBoolean("active") != true && state.value.isNull("command"))) && parsedCycles != null && parsedCycles in 1..10,
            content = { DeviceDetailFeedingButtonLabel(feedingKey.value) }
        )
        // The key is still set here because onSuccess has not cleared it, so the last result is
        // unknown.
        if (feedingKey.value != null) Text("结果未确认，重试沿用同一请求编号，不会重复出粮。")
        // While busy, the sending text replaces progress. If latestFeedingProgress returns null,
        // the waiting text is shown.
        Text(busy.value.let { if (it) "正在发送喂食请求…" else latestFeedingProgress(state.value) ?: "等待喂食状态" })
    }
}
