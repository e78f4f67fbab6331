/*
 * Wraps one egg and the holders for selection, logs, calendar, chosen date, displayed month,
 * advice and message into a no-argument callback that passes them all to loadEggDetail.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate

internal class EggDetailLoadAction(
    private val egg: IncubationEgg,
    private val scope: CoroutineScope,
    private val selectedEggId: MutableState<Int?>,
    private val apiClient: RenriDorApiClient,
    private val headers: CompatibilityHeaders,
    private val selectedLogs: MutableState<List<IncubationLogItem>>,
    private val selectedCalendar: MutableState<IncubationCalendarPayload?>,
    private val selectedDate: MutableState<String>,
    private val displayedMonth: MutableState<LocalDate>,
    private val selectedAdvice: MutableState<IncubationAdvicePayload?>,
    private val message: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Every call reuses the same egg and holders, so tapping again loads that egg once more.
        loadEggDetail(scope, selectedEggId, apiClient, headers, selectedLogs, selectedCalendar, selectedDate, displayedMonth, selectedAdvice, message, egg)
    }
}
