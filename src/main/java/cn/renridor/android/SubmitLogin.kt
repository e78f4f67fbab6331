/*
 * Signs in by phone code or by username and password, depending on the selected method, and passes
 * the user to the callback on success. The submitting flag is set and the old error cleared before
 * the request, and the flag is cleared after it.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun submitLogin(
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    apiClient: RenriDorApiClient,
    method: MutableState<AuthMethod>,
    phone: MutableState<String>,
    code: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    onSignedIn: (cn.renridor.android.AppUser) -> Unit,
) {
    isSubmitting.value = true
    errorMessage.value = null
    val result = runCatching {
        if (method.value == AuthMethod.PhoneCode) {
            apiClient.phoneLogin(phone.value, code.value)
        } else {
            apiClient.passwordLogin(username.value, password.value)
        }
    }
    result
        .onSuccess { onSignedIn(it) }
        .exceptionOrNull()
        ?.let {
            // Cancellation is rethrown so it propagates instead of showing as a login error.
            if (it is CancellationException) throw it
            errorMessage.value = it.message ?: "登录失败"
        }
    isSubmitting.value = false
}
