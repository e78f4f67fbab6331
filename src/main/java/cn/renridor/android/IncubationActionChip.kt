/*
 * Draws a pill-shaped text button tinted by one colour. The text uses that colour at full alpha,
 * or at 40% when disabled, and the background uses it at 10%. Taps reach onClick only while
 * enabled.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 孵化页的小按钮：文字与浅底同色，停用时变淡。 */
@Composable
internal fun IncubationActionChip(text: String, color: androidx.compose.ui.graphics.Color, enabled: Boolean, onClick: () -> Unit) {
    // Modifier order matters here. clip comes first, so the background and anything appClickable
    // draws stay in the pill. padding comes last, so the tappable area includes the 12dp by 6dp
    // inset around the text.
    Text(
        text = text,
        color = if (enabled) color else color.copy(alpha = 0.4f),
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.1f))
            .appClickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
