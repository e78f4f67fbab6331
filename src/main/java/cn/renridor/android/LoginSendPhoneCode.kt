package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun sendLoginPhoneCode(
    isSendingCode: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    apiClient: RenriDorApiClient,
    phone: MutableState<String>,
    debugCode: MutableState<String?>,
    codeCountdown: MutableState<Int>
) {
    isSendingCode.value = true; errorMessage.value = null
    // Any failure of sendPhoneCode but a cancellation is shown as an error; the countdown falls
    // back to 60 when resendAfter is null.
    runCatching { apiClient.sendPhoneCode(phone.value) }.onSuccess { sent ->
        debugCode.value = sent.debugCode; codeCountdown.value = sent.resendAfter ?: 60
    }.onFailure {
        if (it is CancellationException) throw it
        errorMessage.value = it.message ?: "验证码发送失败"
    }
    // Runs after success or failure, so the sending flag is always cleared.
    isSendingCode.value = false
}
