/*
 * Wraps the list of weight series; Empty holds no series.
 */
package cn.renridor.android

data class StatisticsWeightTrendsPayload(
    val series: List<StatisticsWeightSeries>
) {
    companion object {
        val Empty = StatisticsWeightTrendsPayload(series = emptyList())
    }
}
