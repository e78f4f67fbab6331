/*
 * Wraps connectAndAdd as a function object, so it can be handed to any place that expects a plain
 * () -> Unit click handler. Each call forwards the stored state holders, service clients and
 * callbacks to connectAndAdd in one fixed order. Because it stores the MutableState holders rather
 * than their values, connectAndAdd reads the current values and can write results back when it
 * runs.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Every constructor argument is forwarded unchanged; recovery may be null.
 */
internal class ConnectAndAddAction(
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
    private val onAdded: (JSONObject) -> Unit,
    private val name: MutableState<String>,
    private val provisioningType: MutableState<String>,
    private val actionJob: MutableState<Job?>,
) : () -> Unit {
    /**
     * Each call starts connectAndAdd again with the same holders; nothing here blocks a repeat
     * while busy is true.
     */
    override fun invoke() {
        connectAndAdd(
            ble,
            scope,
            busy,
            pendingClaim,
            discoveryFlow,
            savedLocalHardware,
            targetHardware,
            savedWifiHardware,
            claimedDevice,
            ssid,
            error,
            completionHint,
            recoveryNeedsWifi,
            password,
            nearbySelection,
            verifiedRecoveryLabel,
            api,
            user,
            recovery,
            onClose,
            onAdded,
            name,
            provisioningType,
            actionJob,
        )
    }
}
