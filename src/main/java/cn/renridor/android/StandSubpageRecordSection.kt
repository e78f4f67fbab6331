/*
 * Renders the stand's automatic weight-recording setting as a switch row, followed by two lines of
 * feedback text. Toggling the switch builds one PUT request through deviceDetailAction against
 * subpath. That call receives every shared state holder passed in here, so the request's effects
 * land in the same state the rest of the screen reads. Enabling is routed through the confirm
 * dialog state, while disabling sends immediately.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import org.json.JSONObject

@Composable
internal fun ColumnScope.StandSubpageRecordSection(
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
    pendingAutoWeight: MutableState<Boolean?>,
    busy: MutableState<Boolean>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    error: MutableState<String?>,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
    confirm: MutableState<StandConfirmation?>
) {
    // The switch only appears when the server supplied a real boolean under "enabled". Any other
    // value, including a missing key, shows a dash instead.
    StandSettingRow(title = "自动记录体重", subtitle = "", control = {
        if (state.value.opt("enabled") is Boolean) {
            // A non-null pendingAutoWeight overrides the server flag, so the switch shows the
            // requested value until the pending state is cleared.
            val autoWeight = pendingAutoWeight.value ?: state.value.optBoolean("enabled")
            // The body carries the current revision alongside the new flag. The switch is disabled
            // while busy, for a cached snapshot, and when the feature is off with no birds.
            // Turning it off stays possible even with an empty bird list.
            StandSwitch(
                checked = autoWeight,
                onCheckedChange = { enabled ->
                    val action = {
                        deviceDetailAction(
                            subpath = subpath, path = path, rewardBluetooth = rewardBluetooth, stand = stand, page = page,
                            scope = scope, busy = busy, state = state, pendingFeedingConfig = pendingFeedingConfig,
                            config = config, pendingAutoWeight = pendingAutoWeight, submittingStop = submittingStop,
                            serial = serial, error = error, api = api, user = user, refresh = refresh,
                            lastStandSnapshot = lastStandSnapshot,
                            dirty = dirty,
                            carePending = carePending,
                            feedingHistory = feedingHistory,
                            pendingAutoUpdate = pendingAutoUpdate,
                            rewardJob = rewardJob,
                            target = subpath, method = "PUT",
                            body = JSONObject().put("enabled", enabled).put("revision", state.value.optInt("revision"))
                        )
                    }
                    // Turning it on asks for confirmation first; turning it off applies right away.
                    if (enabled) confirm.value = StandConfirmation("开启自动体重记录？", "开启", "设备会根据近期体重匹配鹦鹉并保存健康记录。请确保历史体重准确，多只体重相近时需要手动确认。", perform = action) else action()
                },
                enabled = !busy.value && !state.value.optBoolean("_cached") && (state.value.optBoolean("enabled") || state.value.objects("birds").isNotEmpty())
            )
        } else Text("—", color = standMuted)
    })
    // The feedback text is derived from both the server state and any pending toggle, so it tracks
    // the switch's shown value.
    Text(autoWeightFeedback(state.value, pendingAutoWeight.value), color = standMuted, fontSize = 12.sp)
    Text("稳定称重后，自动记录。每天每只最多自动记录一次。", color = standMuted, fontSize = 12.sp, lineHeight = 19.sp)
}
