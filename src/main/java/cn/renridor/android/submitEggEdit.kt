/*
 * Sends the editor's fields as one IncubationEggRequest and reloads the egg list inside the same
 * runCatching, so a failed reload is reported as a failed save too. On success the list goes both
 * to the eggs state and to incubationEggCache under cacheKey, the draft is reset, and any open
 * detail for the same egg is cleared. isSubmitting guards against double submission, while
 * isLoading covers only the coroutine.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the edited egg and reloads the list, then closes the editor. When the edited egg is the one
 * shown in detail, the detail is closed, since its dates and calendar may have changed.
 */
internal fun submitEggEdit(
    scope: CoroutineScope,
    editingEggId: MutableState<Int?>,
    isSubmitting: MutableState<Boolean>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    editEggLabel: MutableState<String>,
    editEggLaidDate: MutableState<String>,
    editEggStartDateTime: MutableState<String>,
    editEggSpeciesId: MutableState<Int?>,
    editEggStatus: MutableState<String>,
    editEggHatchDate: MutableState<String>,
    editEggNotes: MutableState<String>,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>,
    cacheKey: PageOwner,
    eggs: MutableState<List<IncubationEgg>>,
    selectedEggId: MutableState<Int?>,
    selectedLogs: MutableState<List<IncubationLogItem>>,
    selectedCalendar: MutableState<IncubationCalendarPayload?>,
    selectedAdvice: MutableState<IncubationAdvicePayload?>,
) {
    // With no egg in the editor there is nothing to save; this id is also the target of the update
    // and of the detail check below.
    val id = editingEggId.value ?: return
    if (isSubmitting.value) return
    isSubmitting.value = true
    scope.launch {
        val request = IncubationEggRequest(
            label = editEggLabel.value,
            laidDate = editEggLaidDate.value,
            incubatorStartDate = editEggStartDateTime.value,
            speciesId = editEggSpeciesId.value,
            status = editEggStatus.value,
            hatchDate = editEggHatchDate.value,
            notes = editEggNotes.value,
        )
        isLoading.value = true
        // The pair splits into the updated egg, used only for the message, and the fresh list.
        runCatching { apiClient.updateIncubationEgg(id, request, headers) to loadIncubationEggs(apiClient, headers) }
            .onSuccess { (egg, list) ->
                eggs.value = list
                incubationEggCache[cacheKey] = list
                resetEggDraft(editingEggId, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes)
                // Only the detail of the edited egg is dropped; another selected egg keeps its
                // logs, calendar and advice.
                if (selectedEggId.value == id) {
                    selectedEggId.value = null
                    selectedLogs.value = emptyList()
                    selectedCalendar.value = null
                    selectedAdvice.value = null
                }
                message.value = "已保存 ${egg.displayLabel}"
            }
            .onFailure { message.value = "保存失败：${it.message ?: "请稍后重试"}" }
        isLoading.value = false
        isSubmitting.value = false
    }
}
