/*
 * Immutable pair of a date string and a weight value.
 */
package cn.renridor.android

data class StatisticsWeightPoint(
    val date: String,
    val weight: Double
)
