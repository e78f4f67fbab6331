package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun sendLoginPhoneCode(
    isSendingCode: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    apiClient: RenriDorApiClient,
    phone: MutableState<String>,
    debugCode: MutableState<String?>,
    codeCountdown: MutableState<Int>
) {
    isSendingCode.value = true; errorMessage.value = null
    // Any exception from sendPhoneCode is caught here and shown as an error; the countdown falls
    // back to 60 when resendAfter is null.
    runCatching { apiClient.sendPhoneCode(phone.value) }.onSuccess { sent ->
        debugCode.value = sent.debugCode; codeCountdown.value = sent.resendAfter ?: 60
    }.onFailure {
        errorMessage.value = it.message ?: "验证码发送失败"
    }
    // Runs after success or failure, so the sending flag is always cleared.
    isSendingCode.value = false
}
