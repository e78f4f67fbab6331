/*
 * Carries incubation advice for one day, where every field except tips may be null when it is
 * absent.
 */
package cn.renridor.android

data class IncubationAdvicePayload(
    val dayIndex: Int?,
    val ranges: IncubationAdviceRanges?,
    val turningRequired: Boolean?,
    val candlingRequired: Boolean?,
    val temperatureRange: IncubationRange?,
    val humidityRange: IncubationRange?,
    val shouldTurn: Boolean?,
    val shouldCandle: Boolean?,
    val tips: List<String>,
) {
    /**
     * A value with all nullable fields null and no tips, for use when there is no advice to show.
     */
    companion object { val Empty = IncubationAdvicePayload(null, null, null, null, null, null, null, null, emptyList()) }
}
