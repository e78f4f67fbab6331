/*
 * Draws one legend chip for the series at index, coloured by that parrot's position in the shared
 * weight-trend series.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import kotlin.ranges.coerceAtLeast

@Composable
internal fun LazyItemScope.StatisticsWeightLegendItem(
    items: List<StatisticsWeightSeries>,
    weightTrends: MutableState<StatisticsWeightTrendsPayload>,
    index: Int,
) {
    val series = items[index]
    // A missing parrot ID gives -1, which is clamped to 0, so the chip falls back to the first
    // series colour.
    val colorIndex = weightTrends.value.series.indexOfFirst { it.parrotID == series.parrotID }
    StatisticsLegendChip(statisticsSeriesColor(colorIndex.coerceAtLeast(0)), series.parrotName)
}
