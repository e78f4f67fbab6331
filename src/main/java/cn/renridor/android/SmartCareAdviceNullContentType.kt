/*
 * Shows the smart home settings header with a fixed Chinese title and subtitle.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

@Composable
internal fun SmartHomeSettingsHeader(onBack: () -> Unit) {
    SubpageHeader(
        title = "智能家居配置",
        subtitle = "配置 Home Assistant，管理首页设备",
        onBack = onBack,
    )
}
