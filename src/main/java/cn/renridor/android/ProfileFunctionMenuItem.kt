/*
 * Bundles one profile menu entry's icon kind, texts, tint, optional badge and click handler.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal data class ProfileFunctionMenuItem(
    val iconKind: ProfileSettingsIconKind,
    val title: String,
    val subtitle: String,
    val tint: Color,
    val badge: String? = null,
    val onClick: () -> Unit
)
