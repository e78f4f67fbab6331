/*
 * Places the auto-update toggle in a stand setting row with a fixed title and hint. Every piece of
 * page state is handed down unchanged, so the switch, not this row, starts the save.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

@Composable
internal fun ColumnScope.AutoUpdateSettings(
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
    pendingAutoUpdate: MutableState<Boolean?>,
    error: MutableState<String?>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    busy: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    refresh: MutableIntState,
    rewardJob: MutableState<Job?>,
) {
    // The switch goes in the trailing slot. The row itself has no click handler, so only the switch
    // reacts to taps.
    StandSettingRow("自动更新", "设备空闲时自动更新；关闭后不再安排新升级。") {
        // Arguments are positional and follow the switch's declared order. Several share a type
        // (state and config, pendingAutoUpdate and pendingAutoWeight, serial and refresh), so
        // swapping two of them would still compile.
        AutoUpdateSwitch(
            subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user, lastStandSnapshot, dirty,
            carePending, feedingHistory, pendingAutoUpdate, error, pendingFeedingConfig, busy, pendingAutoWeight,
            submittingStop, serial, refresh, rewardJob,
        )
    }
}
