/*
 * Renders one summary tile: a rounded card with a gradient background, a row holding an icon and
 * the title, then a smaller label and a large value. Everything is drawn in white. The caller
 * supplies the gradient colors and the value text, already formatted. The icon kind maps to a
 * fixed white drawable.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 统计概览卡片：渐变底色，白色图标、标题、说明和数值。 */
@Composable
internal fun StatisticsOverviewCard(
    title: String,
    label: String,
    value: String,
    iconKind: StatisticsOverviewIconKind,
    gradient: List<Color>,
    modifier: Modifier = Modifier,
) {
    // The background is applied before the padding, so the gradient also fills the 14.dp inset.
    // With no start or end given, Brush.linearGradient runs from the card's top-left corner to its
    // bottom-right corner.
    Column(
        modifier.background(Brush.linearGradient(gradient), RoundedCornerShape(16.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Image(
                painterResource(
                    when (iconKind) {
                        StatisticsOverviewIconKind.Heart -> R.drawable.ri_heart_fill_white
                        StatisticsOverviewIconKind.Shield -> R.drawable.ri_shield_check_fill_white
                        StatisticsOverviewIconKind.ForkKnife -> R.drawable.ri_restaurant_fill_white
                        StatisticsOverviewIconKind.Scale -> R.drawable.ri_scales_fill_white
                    },
                ),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Text(title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        // The label is white at 80% alpha, so it reads as secondary to the title and the value
        // below it.
        Text(label, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
        Text(value, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}
