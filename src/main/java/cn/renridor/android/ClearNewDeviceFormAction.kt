/*
 * Bundles the scope, API client, user and three form fields into a no-argument callable whose
 * invoke passes them unchanged to clearNewDeviceForm.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ClearNewDeviceFormAction(
    val scope: CoroutineScope,
    val client: RenriDorApiClient,
    val user: AppUser,
    val newDeviceName: MutableState<String>,
    val newEntityId: MutableState<String>,
    val newDeviceType: MutableState<String>,
) : Function0<Any?> {
    override fun invoke(): Any? =
        clearNewDeviceForm(scope, client, user, newDeviceName, newEntityId, newDeviceType)
}
