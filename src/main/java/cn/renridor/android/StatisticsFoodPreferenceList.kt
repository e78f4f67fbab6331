/*
 * Lists food preferences as rows of name, count and percent, each followed by a 6 dp bar whose
 * orange fill is the item's share of the full width. percentage is a fraction: 0.42 prints as 42%
 * and fills 42% of the bar.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** 食物偏好：喂得最多的食物，各自的次数、占比和比例条。 */
@Composable
internal fun StatisticsFoodPreferenceList(items: List<StatisticsFoodPreferenceItem>) {
    // The placeholder does not return, so the Column below is still composed; with no items it
    // simply draws nothing.
    if (items.isEmpty()) Text("暂无喂食记录", color = PkTheme.hintText, fontSize = 14.sp)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { item ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(item.name, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 14.sp)
                Text("${item.count}次", color = PkTheme.primaryText, fontSize = 13.sp)
                Text("${(item.percentage * 100).roundToInt()}%", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
            // The fill is clamped to 0..1 so it never goes past or below the track, while the text
            // above still prints the unclamped value: 1.2 shows 120% with a full bar.
            Box(Modifier.fillMaxWidth().height(6.dp).background(PkTheme.unknownBackground, RoundedCornerShape(3.dp))) {
                Box(
                    Modifier.fillMaxWidth(item.percentage.toFloat().coerceIn(0f, 1f)).height(6.dp)
                        .background(PkTheme.warningOrange, RoundedCornerShape(3.dp)),
                )
            }
        }
    }
}
