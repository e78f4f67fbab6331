/*
 * Starts the WeChat sign-in: after the agreement check, the auth bridge's callback either hands
 * its code, with isWeChatSubmitting, to completeWeChatLogin in a coroutine on scope, or shows the
 * failure and lowers the flag itself.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks WeChat for an authorization code once the agreement is accepted, then signs in with it.
 */
internal fun startWeChatLogin(
    context: Context,
    isSubmitting: MutableState<Boolean>,
    isWeChatSubmitting: MutableState<Boolean>,
    accepted: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    onSignedIn: (AppUser) -> Unit,
) {
    // Without acceptance no auth request leaves the app; only the notice is shown.
    if (!accepted.value) {
        errorMessage.value = "请先阅读并同意用户协议和隐私政策"
        return
    }
    errorMessage.value = null
    isWeChatSubmitting.value = true
    WeChatAuthBridge.sendAuthRequest(context) { result ->
        result.onSuccess { code ->
            scope.launch { completeWeChatLogin(apiClient, code, onSignedIn, errorMessage, isWeChatSubmitting) }
        }.onFailure {
            errorMessage.value = it.message ?: "微信登录失败"
            isWeChatSubmitting.value = false
        }
    }
}
