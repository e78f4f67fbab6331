package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun completeWeChatLogin(
    apiClient: RenriDorApiClient,
    authCode: String,
    onSignedIn: (AppUser) -> Unit,
    errorMessage: MutableState<String?>,
    isWeChatSubmitting: MutableState<Boolean>
) {
    runCatching { apiClient.weChatAppLogin(authCode) }
        .onSuccess(onSignedIn)
        .onFailure { errorMessage.value = it.message ?: "微信登录失败" }
    // Runs after success or failure because runCatching stops a thrown error from skipping it.
    isWeChatSubmitting.value = false
}
