/*
 * Draws the account-binding card for a lazy list, with a login-account row, a phone row and a
 * WeChat row. The phone row only resets shared form state and raises showBindPhoneForm, so the
 * bind form is drawn elsewhere from these same MutableState objects. The WeChat row hands the
 * user, message and isBindingWeChat states to startWeChatBinding, which reports the changed user
 * through onUserChanged.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class AccountBindingItem(
    private val currentUser: AppUser,
    private val bindPhone: MutableState<String>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val onUserChanged: (AppUser) -> Unit,
    private val bindCode: MutableState<String>,
    private val debugCode: MutableState<String?>,
    private val message: MutableState<String?>,
    private val showBindPhoneForm: MutableState<Boolean>,
    private val isBindingWeChat: MutableState<Boolean>,
) {

    @Composable
    fun LazyItemScope.Content() {
        GlassCard(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
            cornerRadius = 4.dp,
        ) {
            Column {
                // These local copies serve as the remember keys below, so each click lambda is
                // rebuilt when the user, context, scope, client or callback changes.
                val user = currentUser
                val context = context
                val scope = scope
                val client = apiClient
                val onUserChanged = onUserChanged
                AccountSectionTitle(title = "账号绑定", icon = ProfileSettingsIconKind.Link)
                // The shown value falls back from a non-blank phone, to accountUsername, to the
                // unbound label, so a blank phone such as "  " skips to the username.
                AccountActionRow(ProfileSettingsIconKind.Person, "登录账号", user.phone?.takeIf { it.isNotBlank() } ?: user.accountUsername ?: "未绑定", PkTheme.primaryGreen)
                ProfileSettingsDivider()
                AccountActionRow(ProfileSettingsIconKind.Phone, "绑定手机号", maskedPhone(user) ?: "未绑定", PkTheme.infoBlue, actionText = if (maskedPhone(user) == null) "绑定" else "更换", onClick = remember(bindPhone, user) {
                    {
                        // Prefills the current phone, or an empty string when it is null, and
                        // clears the code, debug code and message left from an earlier attempt
                        // before the form opens.
                        bindPhone.value = user.phone.orEmpty()
                        bindCode.value = ""
                        debugCode.value = null
                        message.value = null
                        showBindPhoneForm.value = true
                    }
                })
                ProfileSettingsDivider()
                // Binding status is checked first, so a bound account shows the bound label even
                // while isBindingWeChat is still true.
                AccountActionRow(ProfileSettingsIconKind.Message, "绑定微信", if (isWeChatBound(user)) "已绑定" else "未绑定", PkTheme.primaryGreen, actionText = if (isWeChatBound(user)) "已绑定" else if (isBindingWeChat.value) "绑定中" else "绑定", onClick = remember(user, context, scope, client, onUserChanged) {
                    {
                        startWeChatBinding(
                            user = user,
                            context = context,
                            message = message,
                            isBindingWeChat = isBindingWeChat,
                            scope = scope,
                            apiClient = client,
                            onUserChanged = onUserChanged,
                        )
                    }
                })
            }
        }
    }
}
