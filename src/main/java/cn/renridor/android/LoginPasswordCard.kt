/*
 * Renders the card that sets or changes the login password. Its heading and button text depend on
 * whether the user already has a password, and the inputs appear only when maskedPhone gives a
 * phone. One busy flag covers both the code request and the save, and notice shows the outcome of
 * either. A successful save passes the returned user up through onUserChanged.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Sets or changes the login password with a code sent to the account's phone; an account without
 * a phone is asked to bind one first.
 */
@Composable
internal fun LoginPasswordCard(user: AppUser, apiClient: RenriDorApiClient, onUserChanged: (AppUser) -> Unit) {
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val notice = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // A null hasLoginPassword counts as having none, so the card offers to set a password.
    val hasPassword = user.hasLoginPassword == true
    val phone = maskedPhone(user)
    GlassCard(Modifier.padding(horizontal = 16.dp), cornerRadius = 4.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            AccountSectionTitle(if (hasPassword) "修改登录密码" else "设置登录密码", ProfileSettingsIconKind.Lock)
            Text(phone?.let { "验证码将发送至 $it" } ?: "请先绑定手机号，再设置登录密码", color = PkTheme.secondaryText, fontSize = 13.sp)
            if (phone != null) {
                // Input is cut to its first six characters.
                AppTextInput("验证码", code.value, "请输入短信验证码", KeyboardType.Number) { code.value = it.take(6) }
                OutlineActionButton("获取验证码") {
                    // The button itself stays enabled, so this check is what stops a second code
                    // request while one is running; sendResetCode gets notice and busy to report
                    // into.
                    if (!busy.value) {
                        busy.value = true
                        scope.launch { sendResetCode(apiClient, user, notice, busy) }
                    }
                }
                SmartHomeTextInput("新密码", "请输入新密码（至少6位）", password.value, isSecret = true) { password.value = it }
                // Only requires a non-blank code and a non-empty password; the six-character
                // minimum in the hint is not checked here.
                PrimaryButton(
                    text = if (hasPassword) "修改密码" else "设置密码",
                    enabled = code.value.isNotBlank() && password.value.isNotEmpty(),
                    isLoading = busy.value,
                ) {
                    busy.value = true
                    notice.value = null
                    scope.launch {
                        // The code is trimmed but the password is sent exactly as typed; any
                        // exception becomes the notice, or "保存失败" when it has no message.
                        runCatching { apiClient.setLoginPassword(code.value.trim(), password.value, CompatibilityHeaders.from(user)) }
                            .onSuccess {
                                // On success the fields are cleared, so the button is disabled
                                // again until both are refilled.
                                onUserChanged(it)
                                code.value = ""
                                password.value = ""
                                notice.value = "登录密码已保存"
                            }
                            .onFailure { notice.value = it.message ?: "保存失败" }
                        // Runs after either outcome, so busy never stays raised after a save
                        // attempt ends.
                        busy.value = false
                    }
                }
            }
            notice.value?.let {
                // Green only for these two exact texts; any other notice, such as a server error
                // message, is shown in the sick colour.
                val done = it == "验证码已发送" || it == "登录密码已保存"
                Text(it, color = if (done) PkTheme.primaryGreen else PkTheme.sick, fontSize = 13.sp)
            }
        }
    }
}
