/*
 * Log entry to send; date and candling flag are non-null here.
 */
package cn.renridor.android

data class IncubationLogRequest(
    val logDate: String,
    val temperatureC: Double?,
    val humidityPct: Double?,
    val notes: String?,
    val isCandling: Boolean,
)
