package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Selects [logDate] for the log draft and loads that day's advice; without advice none shows. */
internal fun selectIncubationDate(
    scope: CoroutineScope,
    selectedEggId: MutableState<Int?>,
    selectedDate: MutableState<String>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    selectedAdvice: MutableState<IncubationAdvicePayload?>,
    logDate: String,
) {
    val eggId = selectedEggId.value ?: return
    selectedDate.value = logDate
    scope.launch {
        val advice = runCatching { apiClient.fetchIncubationAdvice(eggId, logDate, headers) }.getOrNull()
        if (selectedDate.value == logDate) selectedAdvice.value = advice
    }
}
