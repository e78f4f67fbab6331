/*
 * Wraps one call to connectAndAdd in an object that is itself a no-argument function, so the whole
 * add-device flow can be handed to a button or other callback as a single value. Every input is
 * captured when the object is built. The Compose state holders are passed as references, so each
 * call to connectAndAdd sees and can change their current values rather than a copy taken at
 * construction.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * recovery, user and api are plain values fixed at construction, while each MutableState lets
 * connectAndAdd read and write shared screen state such as busy, error and actionJob; onAdded
 * accepts a null JSONObject.
 */
private class ConnectAndAddNamedAction(
    private val ble: AndroidDeviceBluetooth,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val pendingClaim: MutableState<String?>,
    private val discoveryFlow: MutableState<Boolean>,
    private val savedLocalHardware: MutableState<String>,
    private val targetHardware: MutableState<String>,
    private val savedWifiHardware: MutableState<String>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val ssid: MutableState<String>,
    private val error: MutableState<String?>,
    private val completionHint: MutableState<String>,
    private val recoveryNeedsWifi: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val nearbySelection: MutableState<NearbyStand?>,
    private val verifiedRecoveryLabel: MutableState<String?>,
    private val api: RenriDorApiClient,
    private val user: AppUser,
    private val recovery: JSONObject?,
    private val onClose: () -> Unit,
    private val onAdded: (JSONObject?) -> Unit,
    private val name: MutableState<String>,
    private val provisioningType: MutableState<String>,
    private val actionJob: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        // Forwards every field by name, one to one, so a new connectAndAdd parameter needs a
        // matching field here as well.
        connectAndAdd(
            ble = ble,
            scope = scope,
            busy = busy,
            pendingClaim = pendingClaim,
            discoveryFlow = discoveryFlow,
            savedLocalHardware = savedLocalHardware,
            targetHardware = targetHardware,
            savedWifiHardware = savedWifiHardware,
            claimedDevice = claimedDevice,
            ssid = ssid,
            error = error,
            completionHint = completionHint,
            recoveryNeedsWifi = recoveryNeedsWifi,
            password = password,
            nearbySelection = nearbySelection,
            verifiedRecoveryLabel = verifiedRecoveryLabel,
            api = api,
            user = user,
            recovery = recovery,
            onClose = onClose,
            onAdded = onAdded,
            name = name,
            provisioningType = provisioningType,
            actionJob = actionJob
        )
    }
}
