package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Adds the form's entity to the account's list (in place of one with the same entity id), named by the form or
 * else by its entity id; the form is cleared once it is saved.
 */
internal fun addDevice(
    newDeviceName: MutableState<String>,
    newEntityId: MutableState<String>,
    message: MutableState<String>,
    devices: MutableState<List<HomeAssistantDevice>>,
    newDeviceType: MutableState<String>,
    scope: CoroutineScope,
    isSavingDevice: MutableState<Boolean>,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    states: MutableState<List<HomeAssistantState>>,
) {
    val entityId = newEntityId.value.trim()
    if (entityId.isEmpty()) {
        message.value = "请输入设备实体ID"
        return
    }
    val device = HomeAssistantDevice(entityId, newDeviceName.value.trim().ifEmpty { entityId }, newDeviceType.value, null)
    val remaining = devices.value.filter { it.entityId != entityId } + device
    saveDevices(scope, isSavingDevice, apiClient, currentUser, devices, states, message, remaining, "已添加") {
        clearNewDeviceForm(scope, apiClient, currentUser, newDeviceName, newEntityId, newDeviceType)
    }
}
