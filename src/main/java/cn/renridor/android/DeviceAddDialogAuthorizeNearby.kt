package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Proves the connected, already bound stand is this account's by the bind code on its label (a
 * claim that must name its hardware); then its saved Wi-Fi may be replaced on the Wi-Fi page.
 */
internal fun DeviceAddDialogAuthorizeNearby(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
    error: MutableState<String?>,
    ble: AndroidDeviceBluetooth,
    client: RenriDorApiClient,
    user: AppUser,
    onAdded: (JSONObject) -> Unit,
    claimedDevice: MutableState<JSONObject?>,
    verifiedRecoveryLabel: MutableState<String?>,
    recoveryNeedsWifi: MutableState<Boolean>,
    addMode: MutableState<String>,
    actionJob: MutableState<Job?>,
    code: String,
) {
    error.value = null
    busy.value = true
    actionJob.value = scope.launch {
        try {
            val (path, body) = DeviceProtocol.claim(code, "smart_stand", "")
            claimedDevice.value = client.deviceRequest(path, user.id, "POST", body.put("expectedHardwareId", ble.discoveryHardware))
            verifiedRecoveryLabel.value = code
            recoveryNeedsWifi.value = true
            addMode.value = "wifi"
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            error.value = failure.message?.takeIf { it.isNotBlank() } ?: "绑定码与这台站架不符，请核对后重试。"
        } finally {
            busy.value = false
        }
    }
}
