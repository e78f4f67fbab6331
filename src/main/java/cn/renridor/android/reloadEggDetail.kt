package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Fetches the egg's logs, calendar and the advice of [date] and shows them. Without a date, today
 * is shown when it lies in the incubation, else the first day of it. The egg in [eggs] is
 * refreshed from the detail when given.
 */
internal suspend fun reloadEggDetail(
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    eggId: Int,
    date: String?,
    eggs: MutableState<List<IncubationEgg>>?,
    selectedLogs: MutableState<List<IncubationLogItem>>,
    selectedCalendar: MutableState<IncubationCalendarPayload?>,
    selectedDate: MutableState<String>,
    displayedMonth: MutableState<LocalDate>,
    selectedAdvice: MutableState<IncubationAdvicePayload?>,
) {
    val detail = apiClient.fetchIncubationEggDetail(eggId, headers)
    val calendar = apiClient.fetchIncubationCalendar(eggId, headers)
    val today = LocalDate.now().toString()
    val day = date ?: today.takeIf { it in calendar.calendarDates } ?: calendar.calendarDates.minOrNull() ?: today
    val advice = apiClient.fetchIncubationAdvice(eggId, day, headers)
    eggs?.let { holder -> holder.value = holder.value.map { if (it.id == eggId) detail.egg else it } }
    selectedLogs.value = detail.logs
    selectedCalendar.value = calendar
    selectedDate.value = day
    displayedMonth.value = LocalDate.parse(day).withDayOfMonth(1)
    selectedAdvice.value = advice
}
