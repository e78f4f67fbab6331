/*
 * A suspend function object that the caller invokes with the typed SSID and password inside its
 * own coroutine. The steps run in order: configure, then mark the hardware, then the add. If
 * configure throws, the hardware is never marked and the add never runs.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import org.json.JSONObject

/**
 * The local stand's Wi-Fi form submit: the stand takes the home Wi-Fi over Bluetooth, is marked as
 * having it, then is added to the account (runDeviceAdd). The form holds busy meanwhile.
 */
internal class DeviceAddDialogLocalWifiSubmit(
    private val ble: AndroidDeviceBluetooth,
    private val savedLocalHardware: MutableState<String>,
    private val savedWifiHardware: MutableState<String>,
    private val completionHint: MutableState<String>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val client: RenriDorApiClient,
    private val user: AppUser,
    private val recovery: JSONObject?,
    private val onClose: () -> Unit,
    private val onAdded: (JSONObject) -> Unit,
    private val name: MutableState<String>,
    private val targetHardware: MutableState<String>,
    private val discoveryFlow: MutableState<Boolean>,
    private val verifiedRecoveryLabel: MutableState<String?>,
    private val provisioningType: MutableState<String>,
    private val pendingClaim: MutableState<String?>,
    private val error: MutableState<String?>,
) : suspend (String, String) -> Unit {
    override suspend fun invoke(ssid: String, password: String) {
        // Progress messages from configure are written to completionHint as they arrive.
        ble.configure(ssid, password) { completionHint.value = it }
        // Copies the local hardware id into savedWifiHardware; a non-blank id switches the finish
        // label from the skip text to 完成.
        savedWifiHardware.value = savedLocalHardware.value
        // A new mutableStateOf(true) is passed as busy, so runDeviceAdd's busy writes go to that
        // separate state, not to any state the form reads.
        runDeviceAdd(
            recovery, client, user, onClose, ble, onAdded, completionHint, name, savedLocalHardware, targetHardware,
            discoveryFlow, claimedDevice, verifiedRecoveryLabel, provisioningType, pendingClaim, error, mutableStateOf(true),
        )
    }
}
