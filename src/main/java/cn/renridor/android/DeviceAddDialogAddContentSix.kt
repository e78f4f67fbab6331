/*
 * Renders the manual fallback of the add-device dialog inside a parent Column: two length-capped
 * text fields for the device identifier code and the name, and a bind button. All state comes from
 * the caller as MutableState holders. The fields write to code and name. The button forwards
 * those, along with the API client, user, callbacks and every other dialog state holder, to bind.
 * Nothing here reads a result from bind; the composable only reflects busy, code and name when it
 * recomposes.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Apart from code, name and busy, none of these parameters is read or written in this function;
 * they exist only to be relayed unchanged to bind.
 */
@Composable
internal fun ColumnScope.DeviceAddDialogAddContentSix(
    ble: AndroidDeviceBluetooth,
    scope: CoroutineScope,
    recovery: JSONObject?,
    api: RenriDorApiClient,
    user: AppUser,
    onClose: () -> Unit,
    onAdded: (JSONObject) -> Unit,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    name: MutableState<String>,
    discoveryFlow: MutableState<Boolean>,
    nearbySelection: MutableState<NearbyStand?>,
    verifiedRecoveryLabel: MutableState<String?>,
    recoveryNeedsWifi: MutableState<Boolean>,
    scannedHandoffPending: MutableState<Boolean>,
    silentTransferCheck: MutableState<Boolean>,
    completionHint: MutableState<String>,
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
) {
    // take(32) keeps the first 32 characters, so pasting a 40-character string stores only its
    // first 32. Shorter input passes through unchanged.
    OutlinedTextField(
        value = code.value,
        onValueChange = { code.value = it.take(32) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value,
        label = { Text("设备标识码（手动备用）") },
        placeholder = { Text("例如 00000001") },
        shape = RoundedCornerShape(10.dp),
    )

    // The name is capped the same way at 80 characters. Both fields lock while busy, so their
    // values cannot change in the middle of an operation.
    OutlinedTextField(
        value = name.value,
        onValueChange = { name.value = it.take(80) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value,
        label = { Text("设备名称") },
        shape = RoundedCornerShape(10.dp),
    )

    // Enabled only when not busy and both fields contain at least one non-whitespace character, so
    // a code of three spaces keeps the button disabled. Code is passed as the String read at click
    // time, whereas name and the other states go as holders.
    Button(
        onClick = {
            bind(
                ble = ble,
                scope = scope,
                busy = busy,
                discoveryFlow = discoveryFlow,
                nearbySelection = nearbySelection,
                verifiedRecoveryLabel = verifiedRecoveryLabel,
                recoveryNeedsWifi = recoveryNeedsWifi,
                scannedHandoffPending = scannedHandoffPending,
                silentTransferCheck = silentTransferCheck,
                recovery = recovery,
                api = api,
                user = user,
                onClose = onClose,
                onAdded = onAdded,
                completionHint = completionHint,
                name = name,
                savedLocalHardware = savedLocalHardware,
                targetHardware = targetHardware,
                claimedDevice = claimedDevice,
                provisioningType = provisioningType,
                pendingClaim = pendingClaim,
                addMode = addMode,
                transferHotspot = transferHotspot,
                transferUrl = transferUrl,
                targetBluetooth = targetBluetooth,
                provisionHint = provisionHint,
                error = error,
                actionJob = actionJob,
                code = code.value,
            )
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy.value && code.value.isNotBlank() && name.value.isNotBlank(),
        shape = RoundedCornerShape(10.dp),
    ) { Text("绑定设备") }
}
