/*
 * Renders the data-management block of the settings list: three rows, for transaction categories,
 * feed types and cache clearing, separated by dividers. The first two rows pass taps straight to
 * caller callbacks. The third only sets the shared showClearCacheConfirm state to true, so the
 * caller must watch that state, show the confirmation and reset it; nothing is cleared here.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProfileSettingsDataItem(
    onOpenTransactionCategoryManagement: () -> Unit,
    onOpenFeedTypeManagement: () -> Unit,
    showClearCacheConfirm: MutableState<Boolean>,
) {
    ProfileSettingsSection(
        title = "数据管理",
        iconKind = ProfileSettingsIconKind.Chart,
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.Dollar,
            label = "收支类别管理",
            sub = "自定义收入与支出类别",
            iconColor = PkTheme.primaryGreen,
            onClick = onOpenTransactionCategoryManagement,
        )
        // Dividers go only between rows, never after the last one.
        ProfileSettingsDivider()
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.ForkKnife,
            label = "食物类型管理",
            sub = "自定义喂食食物类型",
            iconColor = PkTheme.warningOrange,
            onClick = onOpenFeedTypeManagement,
        )
        ProfileSettingsDivider()
        ProfileSettingsRow(
            iconKind = ProfileSettingsIconKind.Trash,
            label = "清除缓存",
            sub = "释放存储空间，重新加载数据",
            iconColor = PkTheme.sick,
            onClick = { showClearCacheConfirm.value = true },
        )
    }
}
