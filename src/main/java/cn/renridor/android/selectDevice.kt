package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Puts [device] into the add form, so it can be saved again under another name or type; not while a save runs. */
@Suppress("UNUSED_PARAMETER")
internal fun selectDevice(
    newDeviceName: MutableState<String>,
    device: HomeAssistantDevice,
    scope: CoroutineScope,
    newEntityId: MutableState<String>,
    client: RenriDorApiClient,
    user: AppUser,
    newDeviceType: MutableState<String>,
    isSavingDevice: MutableState<Boolean>,
) {
    if (isSavingDevice.value) return
    newDeviceName.value = device.name
    newEntityId.value = device.entityId
    newDeviceType.value = device.deviceType
}
