/*
 * Starts another runDeviceAdd attempt in scope, passing it the dialog's states. busy and error are
 * handed to runDeviceAdd as well.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Tries again to add the stand whose Wi-Fi was saved (runDeviceAdd) as the dialog's action. */
internal fun retrySelectedLocal(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    savedWifiHardware: MutableState<String>,
    savedLocalHardware: MutableState<String>,
    error: MutableState<String?>,
    ble: AndroidDeviceBluetooth,
    completionHint: MutableState<String>,
    claimedDevice: MutableState<JSONObject?>,
    api: RenriDorApiClient,
    user: AppUser,
    recovery: JSONObject?,
    onClose: () -> Unit,
    onAdded: (JSONObject) -> Unit,
    name: MutableState<String>,
    targetHardware: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    verifiedRecoveryLabel: MutableState<String?>,
    provisioningType: MutableState<String>,
    pendingClaim: MutableState<String?>,
    actionJob: MutableState<Job?>,
) {
    // busy is raised and the old error cleared before launching, so the dialog shows the retry at
    // once.
    busy.value = true
    error.value = null
    // The running Job is stored in actionJob, which replaces any earlier reference.
    actionJob.value = scope.launch {
        runDeviceAdd(
            recovery, api, user, onClose, ble, onAdded, completionHint, name, savedLocalHardware, targetHardware,
            discoveryFlow, claimedDevice, verifiedRecoveryLabel, provisioningType, pendingClaim, error, busy,
        )
    }
}
