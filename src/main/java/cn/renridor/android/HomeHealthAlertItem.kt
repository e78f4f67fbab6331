package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * Private at top level, so only this file can use it.
 */
private data class HomeHealthAlertItem(
    val title: String,
    val subtitle: String,
    val tint: Color
)
