/*
 * One parrot's weight points, with an optional species name and reference weight.
 */
package cn.renridor.android

data class StatisticsWeightSeries(
    val parrotID: Int,
    val parrotName: String,
    val speciesName: String?,
    val referenceWeight: Double?,
    val points: List<StatisticsWeightPoint>
)
