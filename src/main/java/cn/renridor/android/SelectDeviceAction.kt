/*
 * Captures one chosen device together with the form fields, saving flag, scope, client and user as
 * a no-argument callable; invoke hands all eight to selectDevice in constructor order.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SelectDeviceAction(
    val newDeviceName: MutableState<String>,
    val device: HomeAssistantDevice,
    val scope: CoroutineScope,
    val newEntityId: MutableState<String>,
    val client: RenriDorApiClient,
    val user: AppUser,
    val newDeviceType: MutableState<String>,
    val isSavingDevice: MutableState<Boolean>,
) : Function0<Any?> {
    override fun invoke(): Any? =
        selectDevice(newDeviceName, device, scope, newEntityId, client, user, newDeviceType, isSavingDevice)
}
