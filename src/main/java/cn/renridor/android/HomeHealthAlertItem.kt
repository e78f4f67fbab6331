/*
 * Module-internal holder pairing title and subtitle text with a Compose Color tint.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal data class HomeHealthAlertItem(
    val title: String,
    val subtitle: String,
    val tint: Color
)
