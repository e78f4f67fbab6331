/*
 * Holds optional low, high and target values, each of which may be null.
 */
package cn.renridor.android

data class IncubationRange(
    val low: Double?,
    val high: Double?,
    val target: Double?,
)
