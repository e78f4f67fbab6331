/*
 * Renders the detail card for one incubation egg as a lazy-list item and connects the card's
 * callbacks to screen state. When invoked, it reads the current value of each shared state holder
 * to fill IncubationDetailCard. Null calendar or advice payloads are replaced by their Empty
 * instances, and edit mode is derived from whether an edit id is set. Typed temperature, humidity,
 * notes and candling input is written straight back into the draft states. Submit, cancel, edit,
 * delete and date selection are handed to submitLog, resetLogDraft, startEditLog, deleteLog and
 * selectIncubationDate, each receiving the same state holders so it can update them. Month
 * navigation is done here by shifting displayedMonth.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * Apart from selectedEgg, scope, apiClient and headers, every constructor parameter is a
 * MutableState owned by the caller. Writes made here or by the called functions are therefore seen
 * by every other holder of the same state. Compose also recomposes any reader whose value changed,
 * including this item on its next invoke.
 */
internal class IncubationDetailItem(
    private val selectedEgg: IncubationEgg,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val headers: CompatibilityHeaders,
    private val eggs: MutableState<List<IncubationEgg>>,
    private val selectedLogs: MutableState<List<IncubationLogItem>>,
    private val selectedCalendar: MutableState<IncubationCalendarPayload?>,
    private val selectedAdvice: MutableState<IncubationAdvicePayload?>,
    private val selectedDate: MutableState<String>,
    private val displayedMonth: MutableState<LocalDate>,
    private val logTemperature: MutableState<String>,
    private val logHumidity: MutableState<String>,
    private val logNotes: MutableState<String>,
    private val logCandling: MutableState<Boolean>,
    private val editingLogId: MutableState<Int?>,
    private val isSubmitting: MutableState<Boolean>,
    private val selectedEggId: MutableState<Int?>,
    private val message: MutableState<String>,
) {
    /**
     * An instance is called like a function, as item(scope), from a lazy list's item content. The
     * invoke name is lowercase while the function returns Unit, which the Compose ComposableNaming
     * lint check flags, so that check is suppressed here.
     */
    @Suppress("ComposableNaming")
    @androidx.compose.runtime.Composable
    operator fun invoke(item: LazyItemScope) { with(item) {
                                // Because each state's value is read during composition, this item
                                // recomposes whenever any of them changes. isEditingLog is true
                                // for any non-null editingLogId, including 0, so only null means a
                                // new log is being drafted. submitLog, deleteLog and
                                // selectIncubationDate are given the selectedEggId state, not the
                                // selectedEgg value this card shows. For onMoveMonth, a delta of
                                // -1 moves a displayed month of May back to April.
                                // LocalDate.plusMonths clamps the day to the target month's
                                // length, so 31 May plus -1 month gives 30 April.
                                IncubationDetailCard(
                                    selectedEgg = selectedEgg,
                                    selectedLogs = selectedLogs.value,
                                    selectedCalendar = selectedCalendar.value ?: IncubationCalendarPayload.Empty,
                                    selectedAdvice = selectedAdvice.value ?: IncubationAdvicePayload.Empty,
                                    selectedDate = selectedDate.value,
                                    displayedMonth = displayedMonth.value,
                                    logTemperature = logTemperature.value,
                                    logHumidity = logHumidity.value,
                                    logNotes = logNotes.value,
                                    logCandling = logCandling.value,
                                    isEditingLog = editingLogId.value != null,
                                    isSubmitting = isSubmitting.value,
                                    onTemperatureChange = { logTemperature.value = it },
                                    onHumidityChange = { logHumidity.value = it },
                                    onNotesChange = { logNotes.value = it },
                                    onCandlingChange = { logCandling.value = it },
                                    onSubmitLog = {
                                        submitLog(
                                            scope = scope,
                                            selectedEggId = selectedEggId,
                                            isSubmitting = isSubmitting,
                                            selectedDate = selectedDate,
                                            logTemperature = logTemperature,
                                            logHumidity = logHumidity,
                                            logNotes = logNotes,
                                            logCandling = logCandling,
                                            editingLogId = editingLogId,
                                            apiClient = apiClient,
                                            headers = headers,
                                            message = message,
                                            eggs = eggs,
                                            selectedLogs = selectedLogs,
                                            selectedCalendar = selectedCalendar,
                                            displayedMonth = displayedMonth,
                                            selectedAdvice = selectedAdvice,
                                        )
                                    },
                                    onCancelEdit = {
                                        resetLogDraft(
                                            editingLogId = editingLogId,
                                            logTemperature = logTemperature,
                                            logHumidity = logHumidity,
                                            logNotes = logNotes,
                                            logCandling = logCandling,
                                        )
                                    },
                                    onEditLog = { log ->
                                        startEditLog(
                                            editingLogId = editingLogId,
                                            selectedDate = selectedDate,
                                            logTemperature = logTemperature,
                                            logHumidity = logHumidity,
                                            logNotes = logNotes,
                                            logCandling = logCandling,
                                            log = log,
                                        )
                                    },
                                    onDeleteLog = { log ->
                                        deleteLog(
                                            scope = scope,
                                            selectedEggId = selectedEggId,
                                            apiClient = apiClient,
                                            headers = headers,
                                            message = message,
                                            eggs = eggs,
                                            selectedLogs = selectedLogs,
                                            selectedCalendar = selectedCalendar,
                                            selectedDate = selectedDate,
                                            displayedMonth = displayedMonth,
                                            selectedAdvice = selectedAdvice,
                                            log = log,
                                        )
                                    },
                                    onSelectDate = { logDate ->
                                        selectIncubationDate(
                                            scope = scope,
                                            selectedEggId = selectedEggId,
                                            selectedDate = selectedDate,
                                            apiClient = apiClient,
                                            headers = headers,
                                            selectedAdvice = selectedAdvice,
                                            logDate = logDate,
                                        )
                                    },
                                    onMoveMonth = { delta -> displayedMonth.value = displayedMonth.value.plusMonths(delta.toLong()) },
                                    modifier = Modifier.padding(horizontal = 16.dp),
                                )
                            } }
}
