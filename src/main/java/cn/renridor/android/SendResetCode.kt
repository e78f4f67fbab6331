/*
 * Asks the API for a reset_password phone code and reports the result through shared state.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun sendResetCode(
    api: RenriDorApiClient,
    user: AppUser,
    notice: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result = runCatching { api.sendPhoneCode(user.phone.orEmpty(), "reset_password") }
    notice.value = result.exceptionOrNull()?.let { it.message ?: "发送失败" } ?: "验证码已发送"
    // Busy is cleared after both success and failure.
    busy.value = false
}
