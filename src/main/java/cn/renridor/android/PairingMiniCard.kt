/*
 * Wraps content in a GlassCard and passes the given padding through as the card's content padding.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** 配对计算器的卡片，内容四周留白 [verticalPadding]。 */
@Composable
internal fun PairingMiniCard(modifier: Modifier, verticalPadding: Dp, content: @Composable () -> Unit) {
    GlassCard(modifier = modifier, contentPadding = verticalPadding) { content() }
}
