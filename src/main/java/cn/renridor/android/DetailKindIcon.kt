/*
 * Chooses a color and a glyph from the kind string, then draws the glyph centered on a tinted
 * circle of the given size.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/** 详情页记录类型的图标：每类一个色块，中间是类型的首字（喂、健、清、繁、重）。 */
@Composable
internal fun DetailKindIcon(kind: String, size: Dp) {
    // Any kind not listed here, including an unknown or empty one, gets the green 重 style.
    val (color, glyph) = when (kind) {
        "Feeding" -> PkTheme.warningOrange to "喂"
        "Health" -> PkTheme.sick to "健"
        "Cleaning" -> PkTheme.infoBlue to "清"
        "Breeding" -> PkTheme.purple to "繁"
        else -> PkTheme.primaryGreen to "重"
    }
    // The circle uses the glyph's color at 15% alpha, so the glyph stays readable on it.
    Box(Modifier.size(size).background(color.copy(alpha = 0.15f), CircleShape), contentAlignment = Alignment.Center) {
        // The font scales with the icon: a 40.dp icon gets 16.sp text.
        Text(glyph, color = color, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
    }
}
