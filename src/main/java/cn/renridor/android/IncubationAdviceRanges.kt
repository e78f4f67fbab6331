/*
 * Holds optional temperature and humidity ranges; either can be null.
 */
package cn.renridor.android

data class IncubationAdviceRanges(
    val temperatureC: IncubationRange?,
    val humidityPct: IncubationRange?
)
