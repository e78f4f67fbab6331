/*
 * Holds one health alert choice's key, display text, tint and icon kind.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal data class AndroidHealthAlertOption(
    val key: String,
    val title: String,
    val subtitle: String,
    val tint: Color,
    val iconKind: NotificationIconKind
)
