package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Adds the stand this dialog set up to the account, by its pairing code and hardware
 * (discoveredStandClaim) unless a claim already went through, waits up to 120 s for a stand to
 * report itself online (freshProvisionReport), then hands the device on. A recovered stand stays
 * bound, so the dialog just closes. A failure stays in error; busy ends either way.
 */
internal suspend fun runDeviceAdd(
    recovery: JSONObject?,
    api: RenriDorApiClient,
    user: AppUser,
    onClose: () -> Unit,
    bluetooth: AndroidDeviceBluetooth,
    onAdded: (JSONObject) -> Unit,
    completionHint: MutableState<String>,
    name: MutableState<String>,
    savedLocalHardware: MutableState<String>,
    targetHardware: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    claimedDevice: MutableState<JSONObject?>,
    verifiedRecoveryLabel: MutableState<String?>,
    provisioningType: MutableState<String>,
    pendingClaim: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        if (recovery != null) return onClose()
        val device = claimedDevice.value ?: run {
            completionHint.value = "正在添加到账号…"
            val hardware = bluetooth.discoveryHardware.ifBlank { targetHardware.value.ifBlank { savedLocalHardware.value } }
            val (path, body) = discoveredStandClaim(bluetooth.pairingCode, name.value.trim(), hardware)
            api.deviceRequest(path, user.id, "POST", body)
        }
        claimedDevice.value = device
        if (device.optString("terminalType") == "smart_stand") {
            completionHint.value = "已添加到账号，正在等待站架上线…"
            val online = withTimeoutOrNull(120_000L) {
                while (!freshProvisionReport(api.deviceRequest("terminals/${device.getInt("id")}/stand", user.id, connectTimeout = 5_000))) {
                    delay(2_000L)
                }
                true
            }
            check(online == true) { "站架尚未上线，请确认家中 Wi-Fi 可用后重试。" }
            completionHint.value = "站架已上线"
        }
        bluetooth.close()
        onAdded(device)
    } catch (failure: Exception) {
        if (failure is CancellationException) throw failure
        error.value = failure.message?.takeIf { it.isNotBlank() } ?: "添加未完成，请重试。"
    } finally {
        busy.value = false
    }
}
