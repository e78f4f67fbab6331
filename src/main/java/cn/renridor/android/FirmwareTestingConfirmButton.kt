/*
 * Renders the confirm button of the firmware testing dialog. A tap closes the dialog and sends a
 * PUT to "<path>/firmware-testing" with enabled set to false through deviceDetailAction, passing
 * the same page states used by the other device actions.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/** Leaves firmware testing (PUT "<path>/firmware-testing", as auto-update is set) and applies the answer. */
@Composable
internal fun FirmwareTestingConfirmButton(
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
    open: MutableState<Boolean>,
    error: MutableState<String?>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    busy: MutableState<Boolean>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    refresh: MutableIntState,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
) {
    // The button is disabled while busy is true, so taps made while busy do nothing.
    TextButton({
        // The dialog is closed before the request is handed off, so it does not stay open while
        // the answer is awaited, and it stays closed if the request fails.
        open.value = false
        deviceDetailAction(
            subpath, path, rewardBluetooth, stand, page, scope, busy, state, pendingFeedingConfig, config,
            pendingAutoWeight, submittingStop, serial, error, api, user, refresh, lastStandSnapshot, dirty, carePending,
            feedingHistory, pendingAutoUpdate, rewardJob, "$path/firmware-testing", "PUT", JSONObject().put("enabled", false),
        ) {
            // it is the value deviceDetailAction hands to its success callback. It goes to
            // applyDeviceDetail together with the same states the action received, so a failed
            // request applies nothing.
            applyDeviceDetail(
                stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
                feedingHistory, pendingFeedingConfig, config, it,
            )
        }
    }, enabled = !busy.value) { Text("退出") }
}
