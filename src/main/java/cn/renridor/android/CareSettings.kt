/*
 * Gathers the settings page's values and shared states into one DeviceDetailPageContent and has it
 * draw the reward and preset section into this column. Only state, dirty and busy go through the
 * constructor. Every other value is assigned as a property, and all of them are set before the
 * section is drawn. Each MutableState passed in is the caller's own instance, so writes made by
 * the section reach the caller directly.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/** The care settings of the stand's settings page: the auto reward row and the preset groups of definition. */
@Composable
internal fun ColumnScope.CareSettings(
    report: JSONObject,
    definition: JSONObject,
    config: MutableState<JSONObject>,
    presetEditVersion: MutableIntState,
    dirty: MutableState<Boolean>,
    page: String,
    state: MutableState<JSONObject>,
    user: AppUser,
    id: Int,
    careSaving: MutableState<Boolean>,
    scope: CoroutineScope,
    api: RenriDorApiClient,
    path: String,
    subpath: String,
    carePending: MutableState<JSONObject?>,
    stand: Boolean,
    lastStandSnapshot: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    rewardBluetooth: AndroidDeviceBluetooth,
    rewardIntent: MutableState<Boolean?>,
    rewardError: MutableState<String?>,
    busy: MutableState<Boolean>,
    rewardBusy: MutableState<Boolean>,
    error: MutableState<String?>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    rewardJob: MutableState<Job?>,
    serial: MutableIntState,
    refresh: MutableIntState,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    pendingAutoUpdate: MutableState<Boolean?>,
) {
    // Built anew on every recomposition and never remembered, so anything that must last between
    // frames has to live in the passed MutableStates, not in this object.
    val content = DeviceDetailPageContent(state, dirty, busy).also {
        it.report = report
        // The definition parameter is stored under the name specification.
        it.specification = definition
        it.configState = config
        it.presetEditVersionState = presetEditVersion
        it.page = page
        it.user = user
        it.id = id
        it.careSavingState = careSaving
        it.scope = scope
        it.api = api
        it.path = path
        it.subpath = subpath
        it.carePendingState = carePending
        it.stand = stand
        it.lastStandSnapshotState = lastStandSnapshot
        it.feedingHistoryState = feedingHistory
        it.rewardBluetooth = rewardBluetooth
        it.rewardIntentState = rewardIntent
        it.rewardErrorState = rewardError
        it.rewardBusyState = rewardBusy
        it.errorState = error
        it.pendingFeedingConfigState = pendingFeedingConfig
        it.rewardJobState = rewardJob
        // serial and refresh are passed as the caller's int states themselves, so increments made
        // by the section are seen by the caller.
        it.serial = serial
        it.refresh = refresh
        it.pendingAutoWeightState = pendingAutoWeight
        it.submittingStopState = submittingStop
        it.pendingAutoUpdateState = pendingAutoUpdate
    }
    // Passing this hands on the ColumnScope, so the section lays out its rows inside the caller's
    // column.
    content.DeviceDetailRewardAndPresetsSection(this)
}
