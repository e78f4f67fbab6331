/*
 * Draws the text as a pill on a 14%-alpha tint of the primary green.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

/** 绿色小标签。 */
@Composable
internal fun Badge(text: String) {
    StatusPill(text, PkTheme.primaryGreen.copy(alpha = 0.14f), PkTheme.primaryGreen)
}
