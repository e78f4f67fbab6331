/*
 * Renders the account block of the settings list as one horizontally padded section holding a
 * single row. Tapping that row only invokes onOpenAccountManagement, so navigation and any account
 * screen are left entirely to the caller.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProfileSettingsAccountItem(onOpenAccountManagement: () -> Unit) {
    ProfileSettingsSection(
        title = "账户",
        iconKind = ProfileSettingsIconKind.Person,
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.Lock,
            label = "账号管理",
            sub = "账号绑定与设置",
            iconColor = PkTheme.infoBlue,
            onClick = onOpenAccountManagement,
        )
    }
}
