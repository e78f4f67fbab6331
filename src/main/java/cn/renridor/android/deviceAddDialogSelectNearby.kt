/*
 * Handles a nearby pick in a coroutine kept in actionJob. It connects with identity discovery on,
 * waits for the link, reads the hardware id, then picks the next page through
 * LocalStandProvisioningRoute. The route's inputs come from the Bluetooth client after connecting
 * (provision stage, permission, Wi-Fi status, pairing code), from a per-hardware preference and
 * from the saved local hardware. Failures show a message and close the link, and busy is cleared
 * in finally on every path.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Links to the stand picked from the nearby list and checks that it is that stand (its hardware
 * read over Bluetooth), then goes on by LocalStandProvisioningRoute: a stand already on Wi-Fi is
 * added, a local one goes to "localSaved", an ordinary one to the Wi-Fi page; a bound or blocked
 * one is refused. A recovery goes to the Wi-Fi page.
 */
internal fun deviceAddDialogSelectNearby(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    claimedDevice: MutableState<JSONObject?>,
    nearbySelection: MutableState<NearbyStand?>,
    discoveryFlow: MutableState<Boolean>,
    pendingClaim: MutableState<String?>,
    verifiedRecoveryLabel: MutableState<String?>,
    recoveryNeedsWifi: MutableState<Boolean>,
    error: MutableState<String?>,
    completionHint: MutableState<String>,
    initialNearby: NearbyStand?,
    ble: AndroidDeviceBluetooth,
    onLocalAdded: ((String) -> Boolean)?,
    api: RenriDorApiClient,
    user: AppUser,
    onAdded: (JSONObject) -> Unit,
    addMode: MutableState<String>,
    savedLocalHardware: MutableState<String>,
    savedWifiHardware: MutableState<String>,
    recovery: JSONObject?,
    onClose: () -> Unit,
    name: MutableState<String>,
    targetHardware: MutableState<String>,
    provisioningType: MutableState<String>,
    provisionHint: MutableState<String>,
    actionJob: MutableState<Job?>,
    found: NearbyStand,
) {
    error.value = null
    busy.value = true
    nearbySelection.value = found
    discoveryFlow.value = true
    // Emptied so a previous stand's hardware is not used before this stand's identity has been
    // read.
    targetHardware.value = ""
    completionHint.value = "正在确认站架身份…"
    actionJob.value = scope.launch {
        try {
            // Discovery is switched on before connecting. The third argument to
            // awaitProvisionConnection is the reconnect hook, which targets the same stand.
            ble.discoverIdentity = true
            ble.connect(found)
            awaitProvisionConnection({ ble.connected }, { ble.connecting }, { ble.connect(found) }, { ble.message })
            // The hardware from discovery wins; the connected hardware is the fallback when that
            // is blank.
            val hardware = ble.discoveryHardware.ifBlank { ble.hardware }
            targetHardware.value = hardware
            // A recovery skips the route choice and always goes to the Wi-Fi page with
            // recoveryNeedsWifi set.
            if (recovery != null) {
                recoveryNeedsWifi.value = true
                addMode.value = "wifi"
                return@launch
            }
            // Local state means this hardware was saved as local before. Local is allowed only
            // when onLocalAdded is given and the "stand.local.voice." preference for this hardware
            // is true. A provision stage of 4 is passed as bound, and an existing network counts
            // only with a non-blank pairing code.
            val route = LocalStandProvisioningRoute.select(
                hasLocalState = savedLocalHardware.value == hardware,
                localAllowed = onLocalAdded != null && ble.preferences.getBoolean("stand.local.voice.$hardware", false),
                bound = ble.provisionStage == 4,
                provisioningAllowed = ble.provisionAllowed,
                wifiConnected = ble.wifiConnected,
                allowExistingNetwork = ble.pairingCode.isNotBlank(),
            )
            when (route) {
                LocalStandProvisioningRoute.EXISTING -> return@launch runDeviceAdd(
                    recovery, api, user, onClose, ble, onAdded, completionHint, name, savedLocalHardware,
                    targetHardware, discoveryFlow, claimedDevice, verifiedRecoveryLabel, provisioningType,
                    pendingClaim, error, busy,
                )
                LocalStandProvisioningRoute.LOCAL -> {
                    savedLocalHardware.value = hardware
                    addMode.value = "localSaved"
                }
                LocalStandProvisioningRoute.ORDINARY -> {
                    provisionHint.value = ""
                    addMode.value = "wifi"
                }
                // error() throws IllegalStateException with this text; the catch below shows it
                // and closes the link.
                LocalStandProvisioningRoute.BOUND -> error("设备已经绑定，请返回设备列表查看")
                LocalStandProvisioningRoute.BLOCKED -> error(ble.provisionFailure ?: "设备暂不允许配网，请重新连接蓝牙后重试")
            }
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            error.value = failure.message?.takeIf { it.isNotBlank() } ?: "无法连接这台站架，请靠近后重试。"
            // Only failures close the link. The LOCAL and ORDINARY routes leave it open for the
            // page they switch to.
            ble.close()
        } finally {
            busy.value = false
        }
    }
}
