package cn.renridor.android

/**
 * Private to this file; same fields as StatisticsWeightPoint but a separate type.
 */
private data class StatisticsWeightActivePoint(
    val date: String,
    val weight: Double
)
