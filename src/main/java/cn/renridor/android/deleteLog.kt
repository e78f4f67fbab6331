/*
 * Deletes one log of the selected egg and reloads that egg's detail in a coroutine. With no egg
 * selected it does nothing.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Deletes [log] of the selected egg and reloads its detail, keeping the selected date. */
internal fun deleteLog(
    scope: CoroutineScope,
    selectedEggId: MutableState<Int?>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    message: MutableState<String>,
    eggs: MutableState<List<IncubationEgg>>,
    selectedLogs: MutableState<List<IncubationLogItem>>,
    selectedCalendar: MutableState<IncubationCalendarPayload?>,
    selectedDate: MutableState<String>,
    displayedMonth: MutableState<LocalDate>,
    selectedAdvice: MutableState<IncubationAdvicePayload?>,
    log: IncubationLogItem,
) {
    // The id is read once before launching, so a selection change during the request does not
    // change which egg's log is deleted or reloaded.
    val eggId = selectedEggId.value ?: return
    scope.launch {
        runCatching {
            apiClient.deleteIncubationLog(eggId, log.id, headers)
            // The selected date is passed in so the reload keeps it. A failure in the reload is
            // reported as a failed delete even though the delete call already returned.
            reloadEggDetail(apiClient, headers, eggId, selectedDate.value, eggs, selectedLogs, selectedCalendar, selectedDate, displayedMonth, selectedAdvice)
        }.onSuccess { message.value = "已删除 ${log.logDate.orEmpty()} 的日志" }
            .onFailure { message.value = "删除失败：${it.message ?: "请稍后重试"}" }
    }
}
