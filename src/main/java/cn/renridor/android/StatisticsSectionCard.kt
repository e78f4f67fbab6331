/*
 * Wraps statistics content in a glass card. A header row holds a colored icon and a bold title,
 * and the caller's content follows beneath it. The icon kind chooses one of four drawables, each
 * with its own color.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 统计页的分区卡片：图标和标题，下面是内容。 */
@Composable
internal fun StatisticsSectionCard(
    title: String,
    iconKind: StatisticsMiniProgramIconKind,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    GlassCard(modifier) {
        // The 10.dp bottom padding on the header is the only gap this card itself places between
        // the header and the content.
        Row(Modifier.padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Image(
                painterResource(
                    when (iconKind) {
                        StatisticsMiniProgramIconKind.Pie -> R.drawable.ri_pie_chart_2_fill_blue
                        StatisticsMiniProgramIconKind.Trend -> R.drawable.ri_line_chart_fill_purple
                        StatisticsMiniProgramIconKind.Wallet -> R.drawable.ri_money_dollar_circle_fill_blue
                        StatisticsMiniProgramIconKind.ForkKnife -> R.drawable.ri_restaurant_fill_orange
                    },
                ),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Text(title, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // Content runs with the card's ColumnScope as its receiver, so callers can use column-only
        // modifiers such as weight.
        content()
    }
}
