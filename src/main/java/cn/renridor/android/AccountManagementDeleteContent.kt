/*
 * Draws the account-deletion section, where the single row's click clears the confirmation text
 * and message and raises showDeleteForm for whatever reads these shared states.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AccountManagementDeleteContent(
    private val isDeletingAccount: MutableState<Boolean>,
    private val deleteConfirmText: MutableState<String>,
    private val message: MutableState<String?>,
    private val showDeleteForm: MutableState<Boolean>,
) {

    @Composable
    fun Content() {
        Column {
            AccountSectionTitle(title = "账号删除", icon = ProfileSettingsIconKind.PersonX)
            // The label switches to in-progress text while isDeletingAccount is true, and the
            // keyless remember keeps one click lambda across recompositions.
            AccountActionRow(ProfileSettingsIconKind.Trash, "删除账号", "清除个人资料并退出登录", PkTheme.sick, actionText = if (isDeletingAccount.value) "删除中" else "删除", onClick = remember {
                {
                    deleteConfirmText.value = ""
                    message.value = null
                    showDeleteForm.value = true
                }
            })
        }
    }
}
