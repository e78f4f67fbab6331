/*
 * Renders one lazy-list row of two equal-width overview cards, for today's feeding count and for
 * average weight, both taken from the shared overview payload. Reading overview.value during
 * composition means that replacing the payload recomposes this row.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StatisticsFeedOverviewItem(overview: MutableState<StatisticsOverviewPayload>) {
    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Both cards use weight(1f), so they split evenly whatever width is left after the 16 dp
        // padding and the 12 dp gap.
        StatisticsOverviewCard("喂食次数", "今日", overview.value.todayFeeding.toString(), StatisticsOverviewIconKind.ForkKnife, listOf(Color(0xFFF97316), Color(0xFFFDBA74)), Modifier.weight(1f))
        StatisticsOverviewCard("体重", "平均", statisticsWeightText(overview.value.avgWeight), StatisticsOverviewIconKind.Scale, listOf(Color(0xFF8B5CF6), Color(0xFFC084FC)), Modifier.weight(1f))
    }
}
