/*
 * Draws one legend entry: a small dot in the given color followed by its label, inside a pill that
 * uses the theme's unknown-status background.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 图例：色点和名称。 */
@Composable
internal fun StatisticsLegendChip(color: Color, label: String) {
    // The first padding comes before background, so those 16.dp sit outside the pill. The padding
    // after background is inner space. The 999.dp radius is larger than half the chip's height, so
    // both ends are drawn fully round.
    Row(
        Modifier.padding(horizontal = 16.dp).background(PkTheme.unknownBackground, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Text(label, color = PkTheme.primaryText, fontSize = 12.sp)
    }
}
