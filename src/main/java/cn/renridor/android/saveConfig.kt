package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the Home Assistant address and token for the backend to connect with; a blank token keeps the saved one.
 * A blank address, or no token at all, is refused before anything is sent. Once saved, the entities and their
 * states are loaded again before the save is reported.
 */
internal fun saveConfig(
    scope: CoroutineScope,
    baseUrl: MutableState<String>,
    accessToken: MutableState<String>,
    message: MutableState<String>,
    hasSavedToken: MutableState<Boolean>,
    isSavingConfig: MutableState<Boolean>,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    states: MutableState<List<HomeAssistantState>>,
    devices: MutableState<List<HomeAssistantDevice>>,
) {
    val url = baseUrl.value.trim()
    val token = accessToken.value.trim()
    message.value = when {
        url.isEmpty() -> "请输入服务器地址"
        token.isEmpty() && !hasSavedToken.value -> "请粘贴长期访问令牌"
        else -> ""
    }
    if (message.value.isNotEmpty() || isSavingConfig.value) return
    isSavingConfig.value = true
    scope.launch {
        loadResult { apiClient.saveHomeAssistantConfig(url, token.ifEmpty { null }, CompatibilityHeaders.from(currentUser)) }
            .onSuccess {
                baseUrl.value = it.baseUrl
                hasSavedToken.value = it.hasToken == true
                accessToken.value = ""
                loadStates(scope, apiClient, currentUser, states, devices, message).join()
                if (message.value.isEmpty()) message.value = "已保存并连接"
            }
            .onFailure { message.value = it.message ?: "保存失败" }
        isSavingConfig.value = false
    }
}
