/*
 * Holds one log reading whose measurements may be null.
 */
package cn.renridor.android

data class IncubationLogItem(
    val id: Int,
    val logDate: String?,
    val temperatureC: Double?,
    val humidityPct: Double?,
    val notes: String?,
    val isCandling: Boolean?,
    val candling: Boolean?,
) {
    /**
     * Either flag being true counts; null counts as false.
     */
    val hasCandling: Boolean
        get() = isCandling == true || candling == true
}
