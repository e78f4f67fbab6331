/*
 * Renders the auto-update switch and routes each toggle, with the whole page state, into
 * saveAutoUpdate. The switch is locked while busy is set or while the state carries _cached.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

@Composable
internal fun AutoUpdateSwitch(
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
    // A pending value takes precedence over the device state
    val checked = pendingAutoUpdate.value ?: state.value.optBoolean("autoUpdate")
    // The callback is rebuilt only when one of these fourteen keys changes, so ordinary
    // recompositions hand StandSwitch the same lambda. saveAutoUpdate takes its arguments in its
    // own order (path first), not this function's, with the new switch value last.
    val onCheckedChange = remember(
        subpath, path, state, rewardBluetooth, stand, page, config, scope, api, user, lastStandSnapshot, dirty,
        carePending, feedingHistory,
    ) {
        { enabled: Boolean ->
            saveAutoUpdate(
                path, pendingAutoUpdate, stand, subpath, page, user, api, state, lastStandSnapshot, dirty, carePending,
                error, feedingHistory, pendingFeedingConfig, config, rewardBluetooth, scope, busy, pendingAutoWeight,
                submittingStop, serial, refresh, rewardJob, enabled,
            )
        }
    }
    // optBoolean gives false for a missing key. With pendingAutoUpdate null and a state lacking
    // autoUpdate, the switch shows off; a state without _cached stays enabled unless busy is set.
    StandSwitch(checked, onCheckedChange, enabled = !busy.value && !state.value.optBoolean("_cached"))
}
