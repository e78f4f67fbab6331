package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves [remaining] as the account's entities; once the backend keeps them, calls [onSaved] and shows them with
 * their new states, then [successMsg]. Nothing starts while a save runs.
 */
internal fun saveDevices(
    scope: CoroutineScope,
    isSavingDevice: MutableState<Boolean>,
    client: RenriDorApiClient,
    user: AppUser,
    devices: MutableState<List<HomeAssistantDevice>>,
    states: MutableState<List<HomeAssistantState>>,
    message: MutableState<String>,
    remaining: List<HomeAssistantDevice>,
    successMsg: String,
    onSaved: () -> Unit = {},
) {
    if (isSavingDevice.value) return
    isSavingDevice.value = true
    message.value = ""
    scope.launch {
        val headers = CompatibilityHeaders.from(user)
        loadResult { client.saveHomeAssistantDevices(remaining, headers) }
            .onSuccess {
                devices.value = it
                onSaved()
                loadResult { client.fetchHomeAssistantStates(headers) }.onSuccess { saved -> states.value = saved }
                message.value = successMsg
            }
            .onFailure { message.value = it.message ?: "保存失败" }
        isSavingDevice.value = false
    }
}
