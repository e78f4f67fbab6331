package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Leaves the add flow under way: its action stops and the link closes. A recovery has no other
 * way in and closes the dialog; otherwise the dialog is back at the choice of a way to add.
 */
internal fun leaveFlow(
    ble: AndroidDeviceBluetooth?,
    recovery: JSONObject?,
    onClose: () -> Unit,
    actionJob: MutableState<Job?>,
    busy: MutableState<Boolean>,
    password: MutableState<String>,
    error: MutableState<String?>,
    completionHint: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
    provisionHint: MutableState<String>,
    pendingClaim: MutableState<String?>,
    targetHardware: MutableState<String>,
    targetBluetooth: MutableState<String?>,
    transferHotspot: MutableState<String>,
    transferUrl: MutableState<String?>,
    transferOpened: MutableState<Boolean>,
    claimedDevice: MutableState<JSONObject?>,
    addMode: MutableState<String>,
) {
    actionJob.value?.cancel()
    actionJob.value = null
    ble?.close()
    busy.value = false
    if (recovery != null) return onClose()
    password.value = ""
    error.value = null
    completionHint.value = ""
    discoveryFlow.value = false
    nearbySelection.value = null
    provisionHint.value = ""
    pendingClaim.value = null
    targetHardware.value = ""
    targetBluetooth.value = null
    transferHotspot.value = "ParrotStand-"
    transferUrl.value = null
    transferOpened.value = false
    claimedDevice.value = null
    addMode.value = "choose"
}
