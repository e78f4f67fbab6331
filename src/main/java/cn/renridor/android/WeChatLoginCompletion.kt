/*
 * Exchanges a WeChat auth code for a signed-in user and shows failures in errorMessage.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun completeWeChatLogin(
    apiClient: RenriDorApiClient,
    authCode: String,
    onSignedIn: (AppUser) -> Unit,
    errorMessage: MutableState<String?>,
    isWeChatSubmitting: MutableState<Boolean>
) {
    runCatching { apiClient.weChatAppLogin(authCode) }
        .onSuccess(onSignedIn)
        .onFailure {
            if (it is CancellationException) throw it
            errorMessage.value = it.message ?: "微信登录失败"
        }
    // Cleared after success or an ordinary failure.
    isWeChatSubmitting.value = false
}
