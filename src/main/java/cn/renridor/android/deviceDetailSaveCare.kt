/*
 * Sends one care-settings save in a coroutine. The body is built before launching from the current
 * revision and a copy of nextConfig. The PUT response is fed to applyDeviceDetail, and busy and
 * careSaving bracket the request. presetEditVersion is sampled at the start, so the answer can
 * tell whether edits were made while the save was in flight.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Saves the care settings nextConfig to the stand (PUT path with the state's revision). The edits
 * stay dirty when newer ones were made meanwhile; a failed save is kept as carePending, which the
 * overview offers to send again or discard.
 */
internal fun deviceDetailSaveCare(
    page: String,
    user: AppUser,
    id: Int,
    scope: CoroutineScope,
    path: String,
    state: MutableState<JSONObject>,
    rewardBusy: MutableState<Boolean>,
    careSaving: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    serial: MutableIntState,
    error: MutableState<String?>,
    api: RenriDorApiClient,
    subpath: String,
    dirty: MutableState<Boolean>,
    presetEditVersion: MutableIntState,
    config: MutableState<JSONObject>,
    carePending: MutableState<JSONObject?>,
    stand: Boolean,
    lastStandSnapshot: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    refresh: MutableIntState,
    rewardBluetooth: AndroidDeviceBluetooth,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
    nextConfig: JSONObject,
) {
    // Nothing is saved while another action or reward change runs, or while the shown state
    // carries the _cached flag.
    if (busy.value || rewardBusy.value || state.value.optBoolean("_cached")) return
    // The config is copied through its JSON text, so later changes to nextConfig cannot alter the
    // body, which is also what carePending keeps. A state without revision sends 0.
    val body = JSONObject().put("revision", state.value.optInt("revision")).put("config", JSONObject(nextConfig.toString()))
    // Example: a save sent at edit 3 clears dirty only if the counter is still 3; if the user
    // edited on to 4 meanwhile, dirty stays true.
    val edit = presetEditVersion.intValue
    busy.value = true
    careSaving.value = true
    error.value = null
    // serial changes once on send and once more only on success, so a failed save leaves it one
    // step ahead.
    serial.intValue += 1
    scope.launch {
        try {
            val result = api.deviceRequest(path, user.id, "PUT", body)
            serial.intValue += 1
            if (presetEditVersion.intValue == edit) dirty.value = false
            // The answer is applied the same way as a reward change's cloud snapshot.
            applyDeviceDetail(
                stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
                feedingHistory, pendingFeedingConfig, config, result,
            )
        } catch (exception: Exception) {
            // Cancellation is rethrown rather than kept as a pending save.
            if (exception is CancellationException) throw exception
            // The exact body sent, with its old revision, is kept for a later resend or discard.
            carePending.value = body
            error.value = exception.message
        } finally {
            // Both flags clear whatever the outcome, cancellation included.
            busy.value = false
            careSaving.value = false
        }
    }
}
