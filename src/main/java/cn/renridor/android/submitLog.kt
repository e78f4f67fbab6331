/*
 * Validates the typed readings before any network work, then in one coroutine saves the log and
 * reloads the egg's detail for the log's date; only when both succeed is the draft reset.
 * editingLogId is handed to saveIncubationLog unchanged, so a null id and a set one lead to
 * different saves there.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the drafted log for the selected date (a new one, or the one being edited), then reloads
 * the egg's detail and empties the draft. Blank readings are sent as none.
 */
internal fun submitLog(
    scope: CoroutineScope,
    selectedEggId: MutableState<Int?>,
    isSubmitting: MutableState<Boolean>,
    selectedDate: MutableState<String>,
    logTemperature: MutableState<String>,
    logHumidity: MutableState<String>,
    logNotes: MutableState<String>,
    logCandling: MutableState<Boolean>,
    editingLogId: MutableState<Int?>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    message: MutableState<String>,
    eggs: MutableState<List<IncubationEgg>>,
    selectedLogs: MutableState<List<IncubationLogItem>>,
    selectedCalendar: MutableState<IncubationCalendarPayload?>,
    displayedMonth: MutableState<LocalDate>,
    selectedAdvice: MutableState<IncubationAdvicePayload?>,
) {
    val eggId = selectedEggId.value ?: return
    if (isSubmitting.value) return
    val temperature = logTemperature.value.trim()
    val humidity = logHumidity.value.trim()
    // Each reading may be empty or a number: temperature "37.5" with humidity "" passes, while
    // "abc" in either stops here with isSubmitting left false.
    if (temperature.isNotEmpty() && temperature.toDoubleOrNull() == null || humidity.isNotEmpty() && humidity.toDoubleOrNull() == null) {
        message.value = "保存失败：温度和湿度请填写数字"
        return
    }
    isSubmitting.value = true
    scope.launch {
        // The date is read once into log, so the reload and the success message use the day chosen
        // at submission.
        val log = IncubationLogRequest(selectedDate.value, temperature.toDoubleOrNull(), humidity.toDoubleOrNull(), logNotes.value, logCandling.value)
        runCatching {
            // A failing save skips the reload, and a failing reload still reports the whole save
            // as failed.
            apiClient.saveIncubationLog(eggId, editingLogId.value, log, headers)
            reloadEggDetail(apiClient, headers, eggId, log.logDate, eggs, selectedLogs, selectedCalendar, selectedDate, displayedMonth, selectedAdvice)
        }.onSuccess {
            resetLogDraft(editingLogId, logTemperature, logHumidity, logNotes, logCandling)
            message.value = "已保存 ${log.logDate} 的日志"
        }.onFailure { message.value = "保存失败：${it.message ?: "请稍后重试"}" }
        isSubmitting.value = false
    }
}
