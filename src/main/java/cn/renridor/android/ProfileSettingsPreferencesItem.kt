/*
 * Renders the preferences block of the settings list: a smart-home row and a notification row,
 * separated by one divider. Each row does nothing but call its own callback, so opening either
 * settings screen is up to the caller. Both icons use the same primary green colour.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProfileSettingsPreferencesItem(
    onOpenSmartHomeSettings: () -> Unit,
    onOpenNotificationSettings: () -> Unit,
) {
    ProfileSettingsSection(
        title = "偏好设置",
        iconKind = ProfileSettingsIconKind.Gear,
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.House,
            label = "智能家居",
            sub = "配置和管理智能设备",
            iconColor = PkTheme.primaryGreen,
            onClick = onOpenSmartHomeSettings,
        )
        // One divider, placed only between the two rows.
        ProfileSettingsDivider()
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.Bell,
            label = "通知设置",
            sub = "开启推送与提醒",
            iconColor = PkTheme.primaryGreen,
            onClick = onOpenNotificationSettings,
        )
    }
}
