/*
 * Lists species rows, each with a dot, name, count and rounded share of the total, inside the pie
 * section card. A hint is shown when there are no rows.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** 品种分布：每个品种的色点、名称、只数和占比。 */
@Composable
internal fun StatisticsSpeciesCard(rows: List<StatisticsSpeciesRow>, modifier: Modifier = Modifier) {
    StatisticsSectionCard("品种分布", StatisticsMiniProgramIconKind.Pie, modifier) {
        // Example: counts 2 and 1 give a total of 3, which shows as 67% and 33%. Rounded shares
        // need not add up to 100: three rows of 1 each show 33% apiece.
        val total = rows.sumOf { it.count }
        // With no rows the loop below draws nothing, so the zero total never reaches the division.
        if (rows.isEmpty()) Text("暂无鹦鹉", color = PkTheme.hintText, fontSize = 14.sp)
        rows.forEach { row ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Box(Modifier.size(10.dp).background(row.color, CircleShape))
                Text(row.name, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 14.sp)
                Text("${row.count}只", color = PkTheme.primaryText, fontSize = 14.sp)
                Text("${(row.count * 100.0 / total).roundToInt()}%", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
        }
    }
}
