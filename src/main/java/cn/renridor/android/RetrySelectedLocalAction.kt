/*
 * Wraps one call to retrySelectedLocal in an object that is itself a no-argument function, so a
 * retry of the selected local device can be handed to a button as one value. Plain inputs such as
 * api, user, recovery and the callbacks are fixed at construction; the MutableState holders are
 * shared references, so the call reads and updates the screen's live state, including busy, error
 * and actionJob.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Unlike the connect-and-add action, onAdded here takes a non-null JSONObject, and there are no
 * ssid, password or nearby-selection fields.
 */
internal class RetrySelectedLocalAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val savedWifiHardware: MutableState<String>,
    private val savedLocalHardware: MutableState<String>,
    private val error: MutableState<String?>,
    private val ble: AndroidDeviceBluetooth,
    private val completionHint: MutableState<String>,
    private val claimedDevice: MutableState<JSONObject?>,
    private val api: RenriDorApiClient,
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
    private val actionJob: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        // Forwards every field by name, so a new retrySelectedLocal parameter needs a matching
        // field here.
        retrySelectedLocal(
            scope = scope,
            busy = busy,
            savedWifiHardware = savedWifiHardware,
            savedLocalHardware = savedLocalHardware,
            error = error,
            ble = ble,
            completionHint = completionHint,
            claimedDevice = claimedDevice,
            api = api,
            user = user,
            recovery = recovery,
            onClose = onClose,
            onAdded = onAdded,
            name = name,
            targetHardware = targetHardware,
            discoveryFlow = discoveryFlow,
            verifiedRecoveryLabel = verifiedRecoveryLabel,
            provisioningType = provisioningType,
            pendingClaim = pendingClaim,
            actionJob = actionJob
        )
    }
}
