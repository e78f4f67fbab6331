/*
 * Claims a bind code in a coroutine held in actionJob and ends in one of three outcomes: onAdded
 * for a ready device, a switch of addMode to "wifi" or "transfer", or an error message. The two
 * exception types work as signals from inside the try to their catch branches. Those branches fill
 * the state the next page reads, such as Bluetooth name, hardware id, hotspot, URL and hint. busy
 * is raised before the launch and cleared in finally on every path, along with the transfer-check
 * and scanned-handoff flags.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Claims the device of a typed or scanned bind code (DeviceProtocol.claim). A device that is
 * online is added at once. A stand still off the network needs Wi-Fi first (DeviceNetworkRequired,
 * the "wifi" page); one the server holds for a confirmation on its own page goes to "transfer"
 * (StandTransferRequired) with the code kept for the retry.
 */
internal fun bind(
    ble: AndroidDeviceBluetooth,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    discoveryFlow: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
    verifiedRecoveryLabel: MutableState<String?>,
    recoveryNeedsWifi: MutableState<Boolean>,
    scannedHandoffPending: MutableState<Boolean>,
    silentTransferCheck: MutableState<Boolean>,
    recovery: JSONObject?,
    api: RenriDorApiClient,
    user: AppUser,
    onClose: () -> Unit,
    onAdded: (JSONObject) -> Unit,
    completionHint: MutableState<String>,
    name: MutableState<String>,
    savedLocalHardware: MutableState<String>,
    targetHardware: MutableState<String>,
    claimedDevice: MutableState<JSONObject?>,
    provisioningType: MutableState<String>,
    pendingClaim: MutableState<String?>,
    addMode: MutableState<String>,
    transferHotspot: MutableState<String>,
    transferUrl: MutableState<String?>,
    targetBluetooth: MutableState<String?>,
    provisionHint: MutableState<String>,
    error: MutableState<String?>,
    actionJob: MutableState<Job?>,
    code: String,
) {
    // Resets the error, the nearby pick and the discovery flag before launching; busy stays true
    // until the finally block below clears it.
    error.value = null
    busy.value = true
    completionHint.value = "正在添加设备…"
    discoveryFlow.value = false
    nearbySelection.value = null
    // The job is kept so it can be cancelled from outside; a cancellation is rethrown by the catch
    // below, and the finally block still resets the flags.
    actionJob.value = scope.launch {
        try {
            // A recovery only waits for the stand it already names.
            if (recovery != null) return@launch runDeviceAdd(
                recovery, api, user, onClose, ble, onAdded, completionHint, name, savedLocalHardware,
                targetHardware, discoveryFlow, claimedDevice, verifiedRecoveryLabel, provisioningType,
                pendingClaim, error, busy,
            )
            // claim builds the request path and body from the code, the provisioning type and the
            // trimmed name, which may be empty.
            val (path, body) = DeviceProtocol.claim(code, provisioningType.value, name.value.trim())
            val response = api.deviceRequest(path, user.id, "POST", body)
            // A transfer object in the answer stops the add here. Its message, its hotspot
            // (default "ParrotStand-") and its url (null when blank) travel in the exception to
            // the transfer branch.
            response.optJSONObject("transfer")?.let {
                throw StandTransferRequired(it.optString("message"), it.optString("hotspot", "ParrotStand-"), it.optString("url").ifBlank { null })
            }
            // Stored before the online check, so runDeviceAdd, which is given claimedDevice, sees
            // the claimed device later; the code is spent, so pendingClaim is cleared.
            claimedDevice.value = response
            pendingClaim.value = null
            // Only a smart_stand that reports offline needs Wi-Fi. Any other terminal type, or an
            // online stand, goes straight to onAdded.
            if (response.optString("terminalType") == "smart_stand" && !response.optBoolean("online")) {
                throw DeviceNetworkRequired("设备已添加，请连接家中 Wi-Fi 完成配网。", response.optString("bluetoothName"), response.optString("hardwareId"))
            }
            onAdded(response)
        } catch (required: DeviceNetworkRequired) {
            // The Wi-Fi page's target comes from the claim answer; a null message becomes an empty
            // hint.
            targetBluetooth.value = required.bluetoothName
            targetHardware.value = required.hardwareId
            provisionHint.value = required.message.orEmpty()
            addMode.value = "wifi"
        } catch (required: StandTransferRequired) {
            // The code is kept, so the claim can be sent again after the transfer step.
            pendingClaim.value = code
            transferHotspot.value = required.hotspot
            transferUrl.value = required.url
            provisionHint.value = required.message.orEmpty()
            addMode.value = "transfer"
        } catch (failure: Exception) {
            // Cancellation is rethrown so the coroutine ends as cancelled; other failures show
            // their message, or a fallback when it is blank.
            if (failure is CancellationException) throw failure
            error.value = failure.message?.takeIf { it.isNotBlank() } ?: "无法识别这个绑定码，请核对后重试。"
        } finally {
            busy.value = false
            silentTransferCheck.value = false
            scannedHandoffPending.value = false
        }
    }
}
