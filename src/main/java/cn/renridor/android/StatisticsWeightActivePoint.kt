package cn.renridor.android

/**
 * Same fields as StatisticsWeightPoint but a separate type.
 */
internal data class StatisticsWeightActivePoint(
    val date: String,
    val weight: Double
)
