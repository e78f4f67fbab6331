/*
 * Shows the settings page header; going back is handed to the caller's onBack.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProfileSettingsHeaderItem(onBack: () -> Unit) {
    SubpageHeader(
        title = "设置",
        subtitle = "个人偏好与系统设置",
        onBack = onBack,
    )
}
