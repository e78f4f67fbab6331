/*
 * Submits the add-egg draft once. Inside one coroutine, the create call and then a full reload run
 * in order, so the list and the page cache change only when both succeed. The draft is cleared and
 * the form hidden only on success, so a failed add keeps what was typed.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adds the drafted egg as incubating and reloads the list, then clears the draft and closes the form.
 * A blank start time is left to the cloud, which starts the egg now.
 */
internal fun CoroutineScope.incubationScreenSubmitEgg(
    isSubmitting: MutableState<Boolean>,
    draftStartDateTime: MutableState<String>,
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    draftLabel: MutableState<String>,
    eggs: MutableState<List<IncubationEgg>>,
    draftLaidDate: MutableState<String>,
    draftSpeciesID: MutableState<Int?>,
    draftNotes: MutableState<String>,
    showAddEggForm: MutableState<Boolean>,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>,
    cacheKey: PageOwner,
) {
    // A second tap while a submit is pending returns without sending.
    if (isSubmitting.value) return
    isSubmitting.value = true
    launch {
        // The drafts are read when the coroutine runs. The status is always incubating, and no
        // hatch date is sent.
        val request = IncubationEggRequest(
            label = draftLabel.value,
            laidDate = draftLaidDate.value,
            incubatorStartDate = draftStartDateTime.value,
            speciesId = draftSpeciesID.value,
            status = "incubating",
            hatchDate = null,
            notes = draftNotes.value,
        )
        isLoading.value = true
        // If the create succeeds but the reload throws, the failure message shows and the draft
        // stays as typed.
        runCatching { apiClient.createIncubationEgg(request, headers) to loadIncubationEggs(apiClient, headers) }
            .onSuccess { (egg, list) ->
                eggs.value = list
                // Storing the list under cacheKey lets the page show it at once when it opens
                // again.
                incubationEggCache[cacheKey] = list
                draftLabel.value = ""
                draftLaidDate.value = ""
                draftStartDateTime.value = ""
                draftSpeciesID.value = null
                draftNotes.value = ""
                showAddEggForm.value = false
                message.value = "已添加 ${egg.displayLabel}"
            }
            .onFailure { message.value = "添加失败：${it.message ?: "请稍后重试"}" }
        // Both flags clear after either outcome, so the next submit can start.
        isLoading.value = false
        isSubmitting.value = false
    }
}
