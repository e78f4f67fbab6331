/*
 * Renders the stop-feeding control of a device detail page: an explanatory note, then a secondary
 * button whose click posts to the feeding stop endpoint through deviceDetailAction. The many
 * MutableState parameters are page state owned by the caller, which the action and
 * applyDeviceDetail read and write, so this section keeps no state of its own. On success the
 * returned snapshot is applied to the page and the feeding key is cleared. The button stays
 * disabled while any action is busy or a stop is still unconfirmed.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

@Composable
internal fun ColumnScope.DeviceDetailStopSection(
    feedingReport: JSONObject,
    subpath: String,
    path: String,
    state: MutableState<JSONObject>,
    rewardBluetooth: AndroidDeviceBluetooth,
    stand: Boolean,
    page: String,
    config: MutableState<JSONObject>,
    scope: CoroutineScope,
    api: RenriDorApiClient,
    user: AppUser,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    error: MutableState<String?>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    feedingKey: MutableState<String?>,
    busy: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
) {
    // The note says the stop only ends the current feeding, later schedules keep running, and
    // emergencies need the power cut on site.
    Text("通过网络停止本次喂食。后续定时计划继续执行。紧急情况请在设备现场断电。", color = standMuted, fontSize = 12.sp)
    // A stop is still pending while the stand has not yet reported the latest stop revision
    val stopping = feedingReport.optInt("stopRevision") < state.value.optInt("stopRevision")
    // The click lambda is remembered against the listed inputs so recomposition reuses it; the
    // holders outside the key list are passed as references, so the action reads their values when
    // it runs.
    val onStop = remember(subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user, lastStandSnapshot, dirty, carePending, feedingHistory) { {
        // The target is the device path plus /feeding/stop, so a path of devices/7 posts to
        // devices/7/feeding/stop.
        deviceDetailAction(
            subpath = subpath,
            path = path,
            rewardBluetooth = rewardBluetooth,
            stand = stand,
            page = page,
            scope = scope,
            busy = busy,
            state = state,
            pendingFeedingConfig = pendingFeedingConfig,
            config = config,
            pendingAutoWeight = pendingAutoWeight,
            submittingStop = submittingStop,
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
            target = "$path/feeding/stop",
            onSuccess = { snapshot ->
                applyDeviceDetail(
                    stand, subpath, path, page, user, api, state, lastStandSnapshot,
                    dirty, carePending, error, feedingHistory, pendingFeedingConfig, config, snapshot,
                )
                feedingKey.value = null
            },
        )
    } }
    // Example: the stand reported stopRevision 2 while local state holds 3, so stopping is true
    // and the button stays disabled until the report reaches 3.
    StandSecondaryButton(onStop, enabled = !busy.value && !stopping) {
        DeviceDetailStopLabel(stopping = stopping, submittingStop = submittingStop)
    }
}
