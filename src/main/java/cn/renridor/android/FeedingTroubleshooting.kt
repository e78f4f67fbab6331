/*
 * Builds the feeding page's outlet troubleshooting section by passing its shared states to
 * DeviceDetailStandFoldContent and wiring three callbacks into it. Navigation goes to
 * deviceDetailNavigate on the navigation stack. Every action goes to deviceDetailAction as a POST,
 * with the target, body and success handler supplied by the fold content. An answer handed to
 * apply goes to applyDeviceDetail. The caller owns all the MutableState parameters and passes the
 * same objects along, so a write made in the fold content or in an action is seen by every other
 * reader of those states.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * The feeding page's outlet troubleshooting (DeviceDetailStandFoldContent): its link to the trim,
 * its steps, and the single check cycle sent as a feeding start of the page.
 */
@Composable
internal fun ColumnScope.FeedingTroubleshooting(
    navigation: SnapshotStateList<String>,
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
    feedingReport: JSONObject,
    troubleshootExpanded: MutableState<Boolean>,
    troubleshootRunning: MutableState<Boolean>,
    requestKey: MutableState<String?>,
    manualCycles: MutableIntState,
    autoOutlet: MutableState<Boolean>,
    manualPieces: MutableState<String>,
    error: MutableState<String?>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    busy: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
    confirm: MutableState<StandConfirmation?>,
) {
    // The first fourteen arguments are positional, and several share a type (busy,
    // troubleshootExpanded and troubleshootRunning are all MutableState<Boolean>). A swap among
    // them would still compile, so their order must match DeviceDetailStandFoldContent's
    // parameters exactly. The start-feeding label reads requestKey.value each time it is drawn.
    DeviceDetailStandFoldContent(
        navigation, path, state, rewardBluetooth, feedingReport, busy, troubleshootExpanded, troubleshootRunning,
        requestKey, manualCycles, autoOutlet, manualPieces, error, confirm,
        navigate = { deviceDetailNavigate(navigation, it) },
        action = { target, body, onSuccess ->
            deviceDetailAction(
                subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config,
                pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty,
                carePending, feedingHistory, pendingAutoUpdate, rewardJob, target, "POST", body, onSuccess,
            )
        },
        apply = {
            applyDeviceDetail(
                stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
                feedingHistory, pendingFeedingConfig, config, it,
            )
        },
        trimLabel = { Text("出料位置微调") },
        troubleshootingLabel = { TroubleshootingButtonLabel(troubleshootExpanded).run { invoke() } },
        startFeedingLabel = { DeviceDetailFeedingButtonLabel(requestKey.value) },
    )
}
