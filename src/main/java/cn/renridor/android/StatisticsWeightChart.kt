/*
 * Plots every series on one Canvas. Each distinct date gets one x slot, and all series share one
 * weight scale. A tap finds the nearest plotted point across all series and stores it in the
 * caller's state. The caption reads that state.
 */
package cn.renridor.android

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 体重趋势折线：横轴为日期，纵轴为体重，每只鹦鹉一条线（颜色同图例）。点图表选中最近的点，
 * 下方显示它的日期和体重。
 */
@Composable
internal fun StatisticsWeightChart(trends: StatisticsWeightTrendsPayload, activePoint: MutableState<StatisticsWeightActivePoint?>) {
    // Dates are pooled from all series before sorting, so series with gaps still line up by date.
    val dates = trends.series.flatMap { series -> series.points.map { it.date } }.distinct().sorted()
    val weights = trends.series.flatMap { series -> series.points.map { it.weight } }
    if (dates.isEmpty()) {
        Text("暂无体重记录", color = PkTheme.hintText, fontSize = 14.sp)
        return
    }
    val low = weights.min()
    // When all weights are equal, span becomes 1.0, which avoids dividing by zero. Every point
    // then sits at 90% of the height.
    val span = (weights.max() - low).takeIf { it > 0 } ?: 1.0
    // Example: height 100, low 40, span 20 and weight 50 give 10/20·80+10 = 50, so y = 50. With
    // width 300 and 3 dates, index 1 gives x = 150. A single date is placed at the center.
    fun place(point: StatisticsWeightPoint, width: Float, height: Float) = Offset(
        if (dates.size == 1) width / 2 else dates.indexOf(point.date) * width / (dates.size - 1),
        height - ((point.weight - low) / span * height * 0.8 + height * 0.1).toFloat(),
    )
    Canvas(
        Modifier.fillMaxWidth().height(140.dp).pointerInput(trends) {
            detectTapGestures { tap ->
                val nearest = trends.series.flatMap { it.points }
                    .minByOrNull { (place(it, size.width.toFloat(), size.height.toFloat()) - tap).getDistance() }
                // With no points, nearest is null and the selection is cleared.
                activePoint.value = nearest?.let { StatisticsWeightActivePoint(it.date, it.weight) }
            }
        },
    ) {
        trends.series.forEachIndexed { index, series ->
            val color = statisticsSeriesColor(index)
            val points = series.points.map { place(it, size.width, size.height) }
            // Lines join points in series order, not in sorted date order.
            points.zipWithNext { from, to -> drawLine(color, from, to, strokeWidth = 2.dp.toPx()) }
            points.forEach { drawCircle(color, 3.dp.toPx(), it) }
        }
    }
    Text(
        activePoint.value?.let { "${it.date}  ${statisticsWeightText(it.weight)}" } ?: "${dates.first()} 至 ${dates.last()}，点击图表查看数据",
        color = PkTheme.secondaryText,
        fontSize = 12.sp,
    )
}
