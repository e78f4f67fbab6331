/*
 * Drives the Wi-Fi step in a coroutine kept in actionJob. It waits for a Bluetooth link, sends the
 * home network only when needed, then hands over to runDeviceAdd. A failure in the first two steps
 * sets error, clears busy and returns before the add. runDeviceAdd sits outside the try and is
 * given busy and error, so its own failures are not caught here.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The Wi-Fi page's submit: links to the chosen stand (or the one of the claimed hardware found
 * nearby), sends it the home Wi-Fi when shouldConfigureWifi says so and waits for it to connect,
 * then adds it to the account (runDeviceAdd).
 */
internal fun connectAndAdd(
    ble: AndroidDeviceBluetooth,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    pendingClaim: MutableState<String?>,
    discoveryFlow: MutableState<Boolean>,
    savedLocalHardware: MutableState<String>,
    targetHardware: MutableState<String>,
    savedWifiHardware: MutableState<String>,
    claimedDevice: MutableState<JSONObject?>,
    ssid: MutableState<String>,
    error: MutableState<String?>,
    completionHint: MutableState<String>,
    recoveryNeedsWifi: MutableState<Boolean>,
    password: MutableState<String>,
    nearbySelection: MutableState<NearbyStand?>,
    verifiedRecoveryLabel: MutableState<String?>,
    api: RenriDorApiClient,
    user: AppUser,
    recovery: JSONObject?,
    onClose: () -> Unit,
    onAdded: (JSONObject) -> Unit,
    name: MutableState<String>,
    provisioningType: MutableState<String>,
    actionJob: MutableState<Job?>,
) {
    // On this path busy is cleared only on failure; on success it passes on to runDeviceAdd.
    error.value = null
    busy.value = true
    actionJob.value = scope.launch {
        try {
            completionHint.value = "正在连接设备…"
            // The reconnect hook prefers the stand the user picked, else the first nearby
            // advertisement that matches the target hardware; with no match it tries nothing.
            // ble.message supplies the failure text.
            awaitProvisionConnection(
                isConnected = { ble.connected },
                connecting = { ble.connecting },
                reconnect = {
                    (nearbySelection.value ?: ble.nearby.firstOrNull { standBluetoothAdvertisementMatches(it.name, targetHardware.value) })
                        ?.let(ble::connect)
                },
                failure = { ble.message },
            )
            // The SSID is trimmed but the password is used as typed; configuredSsid is passed as
            // empty.
            val network = ssid.value.trim()
            if (shouldConfigureWifi(network, password.value, ble.wifiConnected, configuredSsid = "")) {
                ble.configure(network, password.value) { completionHint.value = it }
                // Reached only when configure returns. The typed password is then wiped, and this
                // hardware is recorded as the one given Wi-Fi.
                password.value = ""
                savedWifiHardware.value = targetHardware.value
            }
        } catch (failure: Exception) {
            if (failure is CancellationException) throw failure
            error.value = failure.message?.takeIf { it.isNotBlank() } ?: "配网未完成，请重试。"
            // busy must be cleared here because runDeviceAdd, which would otherwise take it over,
            // is skipped by the return.
            busy.value = false
            return@launch
        }
        runDeviceAdd(
            recovery, api, user, onClose, ble, onAdded, completionHint, name, savedLocalHardware, targetHardware,
            discoveryFlow, claimedDevice, verifiedRecoveryLabel, provisioningType, pendingClaim, error, busy,
        )
    }
}
