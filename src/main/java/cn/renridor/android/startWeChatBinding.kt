/*
 * Runs the WeChat binding flow: the auth bridge's callback brings a code or a failure, a code is
 * sent to bindWeChat in a coroutine on scope, and the returned user goes to onUserChanged.
 * isBindingWeChat is raised before the request and lowered on each outcome the callback reports.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Asks WeChat for an authorization code and binds the WeChat account it names to the user. */
internal fun startWeChatBinding(
    user: AppUser,
    context: Context,
    message: MutableState<String?>,
    isBindingWeChat: MutableState<Boolean>,
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    onUserChanged: (AppUser) -> Unit,
) {
    // An account already bound, or a binding still running, makes the call do nothing.
    if (isWeChatBound(user) || isBindingWeChat.value) return
    message.value = null
    isBindingWeChat.value = true
    WeChatAuthBridge.sendAuthRequest(context) { result ->
        result.onSuccess { code ->
            scope.launch {
                runCatching { apiClient.bindWeChat(code, CompatibilityHeaders.from(user)) }
                    .onSuccess {
                        onUserChanged(it)
                        message.value = "微信绑定成功"
                    }
                    .onFailure { message.value = it.message ?: "微信绑定失败" }
                isBindingWeChat.value = false
            }
        }.onFailure {
            message.value = it.message ?: "微信绑定失败"
            isBindingWeChat.value = false
        }
    }
}
