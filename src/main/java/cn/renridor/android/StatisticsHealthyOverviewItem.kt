/*
 * Renders one lazy-list row of two equal-width cards, one for the total parrot count from the
 * shared payload and one for a healthy count passed in by the caller.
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
internal fun LazyItemScope.StatisticsHealthyOverviewItem(healthyCount: Int, overview: MutableState<StatisticsOverviewPayload>) {
    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        StatisticsOverviewCard("我的鹦鹉", "总数", overview.value.totalParrots.toString(), StatisticsOverviewIconKind.Heart, listOf(PkTheme.primaryGreen, Color(0xFF34D399)), Modifier.weight(1f))
        // healthyCount is a parameter, not a payload field, so this card changes only when the
        // caller passes a new value.
        StatisticsOverviewCard("健康状态", "健康", healthyCount.toString(), StatisticsOverviewIconKind.Shield, listOf(Color(0xFF2563EB), Color(0xFF60A5FA)), Modifier.weight(1f))
    }
}
