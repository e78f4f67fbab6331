/*
 * Draws a full-width, 48 dp rounded button whose background, label colour and click handling all
 * depend on one derived flag. A disabled or loading button turns grey and ignores taps.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 配对计算器的渐变按钮；不可用或 [loading] 时灰色且不响应点击。 */
@Composable
internal fun PairingGradientButton(text: String, enabled: Boolean, loading: Boolean = false, onClick: () -> Unit) {
    // Loading overrides enabled: with enabled = true and loading = true the button is still
    // inactive, which blocks a second tap while work runs.
    val active = enabled && !loading
    Box(
        Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(14.dp))
            .background(if (active) PkTheme.primaryGradient else SolidColor(PkTheme.border))
            .appClickable(enabled = active, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (active) Color.White else PkTheme.secondaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
