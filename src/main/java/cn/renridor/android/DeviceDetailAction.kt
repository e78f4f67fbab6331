/*
 * Wraps one call to deviceDetailAction in an object that is itself a no-argument function, so a
 * device-detail action can be passed as a single callback. Plain values such as title, device,
 * stand, hardware and token are fixed when the object is built, while the state holders and the
 * two MutableIntState counters are shared references, so the forwarded call works on their live
 * values. user and api are nullable here.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * The MutableState fields are star-projected, so this class cannot assign through them and only
 * passes them on unchanged; retryCount and attempt stay writable as MutableIntState.
 */
private class DeviceDetailAction(
    private val title: String,
    private val device: JSONObject,
    private val busy: MutableState<*>,
    private val error: MutableState<*>,
    private val stand: Boolean,
    private val hardware: String,
    private val token: String,
    private val user: AppUser?,
    private val api: RenriDorApiClient?,
    private val ssid: MutableState<*>,
    private val password: MutableState<*>,
    private val discoveryFlow: MutableState<*>,
    private val pendingClaim: MutableState<*>,
    private val claimedDevice: MutableState<*>,
    private val completionHint: MutableState<*>,
    private val ble: AndroidDeviceBluetooth,
    private val scope: CoroutineScope,
    private val savedWifi: MutableState<*>,
    private val savedLocal: MutableState<*>,
    private val targetHardware: MutableState<*>,
    private val retryCount: MutableIntState,
    private val attempt: MutableIntState,
    private val verifiedLabel: MutableState<*>,
    private val provisioningType: MutableState<*>
) : () -> Unit {
    override fun invoke() {
        // Forwards every field by name on each invocation, so each call sees the current contents
        // of the shared state.
        deviceDetailAction(
            title = title,
            device = device,
            busy = busy,
            error = error,
            stand = stand,
            hardware = hardware,
            token = token,
            user = user,
            api = api,
            ssid = ssid,
            password = password,
            discoveryFlow = discoveryFlow,
            pendingClaim = pendingClaim,
            claimedDevice = claimedDevice,
            completionHint = completionHint,
            ble = ble,
            scope = scope,
            savedWifi = savedWifi,
            savedLocal = savedLocal,
            targetHardware = targetHardware,
            retryCount = retryCount,
            attempt = attempt,
            verifiedLabel = verifiedLabel,
            provisioningType = provisioningType
        )
    }
}
