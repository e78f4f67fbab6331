/*
 * Draws category spending as a pie beside a legend. Both take their colors from
 * statisticsSeriesColor by index, so slice i and legend row i match. Slices start at twelve
 * o'clock (-90°) and each sweeps its share of 360° in turn; the legend repeats each amount with a
 * rounded percent.
 */
package cn.renridor.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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

/** 支出分析：按类别的饼图，旁边列出各类别金额与占比。 */
@Composable
internal fun StatisticsExpensePie(analysis: StatisticsExpenseAnalysisPayload) {
    val categories = analysis.categoryExpenses
    val total = categories.sumOf { it.totalAmount }
    // An empty list shows a placeholder and returns before anything is drawn.
    if (categories.isEmpty()) {
        Text("暂无支出", color = PkTheme.hintText, fontSize = 14.sp)
        return
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        Canvas(Modifier.size(96.dp)) {
            var start = -90f
            categories.forEachIndexed { index, category ->
                val sweep = (category.totalAmount / total * 360).toFloat()
                drawArc(statisticsSeriesColor(index), start, sweep, useCenter = true)
                start += sweep
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            categories.forEachIndexed { index, category ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(Modifier.size(8.dp).background(statisticsSeriesColor(index), CircleShape))
                    Text(category.category, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 13.sp)
                    Text(currencyText(category.totalAmount), color = PkTheme.primaryText, fontSize = 13.sp)
                    // Each row is rounded on its own, so the column may not add up to 100: three
                    // equal categories show 33% each. A zero total shows 0%.
                    Text("${if (total == 0.0) 0 else (category.totalAmount * 100 / total).roundToInt()}%", color = PkTheme.secondaryText, fontSize = 12.sp)
                }
            }
        }
    }
}
