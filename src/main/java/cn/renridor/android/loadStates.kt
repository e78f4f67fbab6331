package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Loads the entities the account shows, then their states through the backend's Home Assistant; a failure goes to [message]. */
internal fun loadStates(
    scope: CoroutineScope,
    client: RenriDorApiClient,
    user: AppUser,
    states: MutableState<List<HomeAssistantState>>,
    devices: MutableState<List<HomeAssistantDevice>>,
    message: MutableState<String>,
): Job = scope.launch {
    val headers = CompatibilityHeaders.from(user)
    loadResult { client.fetchHomeAssistantDevices(headers) }
        .onSuccess { devices.value = it }
        .onFailure {
            message.value = "加载设备失败：${it.message ?: "网络错误"}"
            return@launch
        }
    loadResult { client.fetchHomeAssistantStates(headers) }
        .onSuccess { states.value = it }
        .onFailure { message.value = "获取设备状态失败：${it.message ?: "网络错误"}" }
}
