package cn.renridor.android

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** 应用内统一的点击修饰符。 */
internal fun Modifier.appClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(enabled = enabled, onClick = onClick)
