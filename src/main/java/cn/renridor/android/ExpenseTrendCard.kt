/*
 * Draws the expense trend as a bar chart on a Canvas, with an income bar and an expense bar side
 * by side for each item and period totals below. Every bar is scaled against the tallest single
 * value among all items. The previous/next arrows only call back; the caller changes the period
 * and passes new items.
 */
package cn.renridor.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 收支趋势：每天（或每月）收入与支出两根柱，下方是区间合计。[onPrevious]/[onNext] 切换区间；
 * “全部”没有区间，不显示切换。
 */
@Composable
internal fun ExpenseTrendCard(
    items: List<ExpenseTrendItem>,
    selectedPeriod: ExpensePeriodFilter,
    pickerTitle: String,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val income = Color(0xFF16A34A)
    val expense = Color(0xFF7C3AED)
    GlassCard(modifier) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("收支趋势", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The period arrows and title are hidden for the All period.
            if (selectedPeriod != ExpensePeriodFilter.All) {
                Text("‹", Modifier.appClickable(onClick = onPrevious).padding(horizontal = 10.dp), color = PkTheme.secondaryText, fontSize = 20.sp)
                Text(pickerTitle, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text("›", Modifier.appClickable(onClick = onNext).padding(horizontal = 10.dp), color = PkTheme.secondaryText, fontSize = 20.sp)
            }
        }
        // highest is the largest income or expense of any item, or 0.0 when items is empty. It
        // scales all bars so the tallest one reaches the full canvas height.
        val highest = items.maxOfOrNull { maxOf(it.income, it.expense) } ?: 0.0
        if (items.isEmpty()) {
            Text("暂无数据", Modifier.padding(vertical = 24.dp), color = PkTheme.hintText, fontSize = 14.sp)
        } else {
            Canvas(Modifier.fillMaxWidth().height(120.dp).padding(vertical = 8.dp)) {
                // Example: 300px of width and 10 items give a 30px slot. bar is 30/3 = 10px,
                // capped at 12dp in px. Two 10px bars use 20px, so left adds (30 - 20) / 2 = 5px
                // to center the pair.
                val slot = size.width / items.size
                val bar = (slot / 3).coerceAtMost(12.dp.toPx())
                items.forEachIndexed { index, item ->
                    val left = index * slot + (slot - 2 * bar) / 2
                    listOf(item.income to income, item.expense to expense).forEachIndexed { column, (value, color) ->
                        val height = if (highest > 0) (value / highest * size.height).toFloat() else 0f
                        // Rects grow up from the bottom edge, with their top at size.height -
                        // height. When highest is 0, every bar has height 0, which avoids dividing
                        // by zero.
                        drawRect(color, Offset(left + column * bar, size.height - height), Size(bar, height))
                    }
                }
                // Draws the baseline along the bottom edge after the bars.
                drawLine(PkTheme.border, Offset(0f, size.height), Offset(size.width, size.height))
            }
        }
        // The totals are shown even when items is empty, and then read as zero sums.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("收入 ${currencyText(items.sumOf { it.income })}", color = income, fontSize = 13.sp)
            Text("支出 ${currencyText(items.sumOf { it.expense })}", color = expense, fontSize = 13.sp)
            // The balance sums income minus expense per item, so it can be negative.
            Text("结余 ${currencyText(items.sumOf { it.income - it.expense })}", color = PkTheme.secondaryText, fontSize = 13.sp)
        }
    }
}
