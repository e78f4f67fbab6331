/*
 * One food preference with its occurrence count and percentage share.
 */
package cn.renridor.android

data class StatisticsFoodPreferenceItem(
    val name: String,
    val count: Int,
    val percentage: Double
)
