/*
 * Renders the information rows of a device detail and its unbind button. Row values come from the
 * loaded state, or from the device passed in while that state is still an empty object; the
 * version comes from the report. The button opens a destructive confirmation whose action calls
 * deviceDetailAction with a DELETE on the terminal, asking to unbind and clear data. Its
 * completion callback drops the cached Bluetooth control for this terminal and goes back.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * A device's information other than a stand's: its name, type, device number, Bluetooth name and
 * last connection, and unbinding it from the account after a confirmation, which leaves the detail.
 */
@Composable
internal fun ColumnScope.InformationDetails(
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
    context: Context,
    device: JSONObject,
    report: JSONObject,
    id: Int,
    onBack: () -> Unit,
    busy: MutableState<Boolean>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    error: MutableState<String?>,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
    confirm: MutableState<StandConfirmation?>,
) {
    // An empty JSONObject (length 0) means the state has not been filled yet, so each row reads
    // from device instead; once state holds any key, only state is read.
    val value = if (state.value.length() == 0) device else state.value
    StandInformationRow("设备名称", value.optString("name").ifBlank { "—" })
    // The server's label wins; otherwise the raw terminalType of device (not of value) is looked
    // up in DeviceProtocol.types, and an unknown type gives a dash.
    StandInformationRow("设备类型", value.optString("terminalTypeLabel").ifBlank { DeviceProtocol.types[device.optString("terminalType")] ?: "—" })
    StandInformationRow("设备编号", value.optString("deviceId").ifBlank { "—" })
    StandInformationRow("蓝牙名称", value.optString("bluetoothName").ifBlank { "—" })
    StandInformationRow("当前版本", report.optString("version").ifBlank { "—" })
    val lastSeen = value.optString("lastSeenAt")
    // A blank lastSeenAt is shown as a dash and is never passed to displayDeviceTime.
    StandInformationRow("最近连接", if (lastSeen.isBlank()) "—" else displayDeviceTime(lastSeen))
    StandSecondaryButton(
        onClick = {
            confirm.value = StandConfirmation("解除绑定？", "解除绑定", "解除后设备数据将被清除，需要重新添加才能使用。", destructive = true) {
                // The busy, error and refresh states are shared with the rest of the detail page
                // through deviceDetailAction, which also gets the terminal path, method and body.
                deviceDetailAction(
                    subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config,
                    pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty,
                    carePending, feedingHistory, pendingAutoUpdate, rewardJob, "terminals/$id", "DELETE",
                    JSONObject().put("unbind", true).put("clearData", true),
                ) {
                    // The user's Bluetooth control for this terminal id is invalidated before
                    // leaving, so it is not reused after the unbind.
                    AndroidDeviceBluetooth.invalidateControl(context, api, user.id, id)
                    onBack()
                }
            }
        },
        enabled = !busy.value,
    ) { Text("解除绑定") }
}
