/*
 * Holds one day's optional readings, notes, advice and string list.
 */
package cn.renridor.android

data class IncubationCalendarEntry(
    val temperatureC: Double?,
    val humidityPct: Double?,
    val notes: String?,
    val advice: String?,
    val stringListValue: List<String>?
)
