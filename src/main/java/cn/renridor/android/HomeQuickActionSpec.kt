/*
 * Describes one quick action: its label, icon kind, background color and click handler.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal data class HomeQuickActionSpec(
    val title: String,
    val iconKind: HomeQuickActionIconKind,
    val backgroundColor: Color,
    val onClick: () -> Unit,
)
