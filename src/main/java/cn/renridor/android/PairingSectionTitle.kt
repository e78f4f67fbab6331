/*
 * Draws a title in the primary text colour at 16 sp semibold, so every pairing card heading shares
 * one style.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 配对卡片内的小节标题。 */
@Composable
internal fun PairingSectionTitle(title: String) {
    Text(title, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
}
