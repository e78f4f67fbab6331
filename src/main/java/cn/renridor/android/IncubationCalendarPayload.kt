/*
 * Bundles per-day entries keyed by string with three separate sets of date strings.
 */
package cn.renridor.android

data class IncubationCalendarPayload(
    val calendar: Map<String, IncubationCalendarEntry>,
    val calendarDates: Set<String>,
    val candlingDates: Set<String>,
    val turningDates: Set<String>
) {
    companion object {
        /**
         * Shared instance with no entries or dates, usable as a default.
         */
        val Empty = IncubationCalendarPayload(
            calendar = emptyMap(),
            calendarDates = emptySet(),
            candlingDates = emptySet(),
            turningDates = emptySet()
        )
    }
}
