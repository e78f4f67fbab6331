package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Empties the add form: no name or entity id, the type back to a sensor. */
@Suppress("UNUSED_PARAMETER")
internal fun clearNewDeviceForm(
    scope: CoroutineScope,
    client: RenriDorApiClient,
    user: AppUser,
    newDeviceName: MutableState<String>,
    newEntityId: MutableState<String>,
    newDeviceType: MutableState<String>,
) {
    newDeviceName.value = ""
    newEntityId.value = ""
    newDeviceType.value = "sensor"
}
