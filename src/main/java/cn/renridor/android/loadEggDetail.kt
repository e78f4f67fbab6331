/*
 * Selects an egg and loads its detail in a coroutine. The id is set and the previous egg's logs,
 * calendar and advice are cleared at once, so old data does not show under the new selection while
 * the load runs. reloadEggDetail then fills those states.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Selects [egg]: the previous egg's detail goes at once, then the egg's own is loaded. */
internal fun loadEggDetail(
    scope: CoroutineScope,
    selectedEggId: MutableState<Int?>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    selectedLogs: MutableState<List<IncubationLogItem>>,
    selectedCalendar: MutableState<IncubationCalendarPayload?>,
    selectedDate: MutableState<String>,
    displayedMonth: MutableState<LocalDate>,
    selectedAdvice: MutableState<IncubationAdvicePayload?>,
    message: MutableState<String>,
    egg: IncubationEgg,
) {
    // The id is set before the load, so the selection shows at once.
    selectedEggId.value = egg.id
    selectedLogs.value = emptyList()
    selectedCalendar.value = null
    selectedAdvice.value = null
    scope.launch {
        runCatching {
            // The two nulls are passed as given. On failure the cleared states stay empty and only
            // message is set.
            reloadEggDetail(apiClient, headers, egg.id, null, null, selectedLogs, selectedCalendar, selectedDate, displayedMonth, selectedAdvice)
        }.onFailure { message.value = "加载失败：${it.message ?: "请稍后重试"}" }
    }
}
