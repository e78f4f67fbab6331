package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun openFeedingRecordOrPrompt(
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    initialAddRecordType: MutableState<RecordDraftType>,
    showAddFeedingRecord: MutableState<Boolean>,
    showNoParrotPrompt: MutableState<Boolean>
) {
    // A failed lookup is treated as "has a parrot" so the feeding form still opens.
    val hasParrot = loadResult {
        // Only whether the first page comes back non-empty matters here.
        apiClient.fetchParrots(1, 1, CompatibilityHeaders.from(currentUser)).isNotEmpty()
    }.getOrDefault(true)
    if (hasParrot) {
        // The record type is set before the form is shown, so the form opens on Feeding.
        initialAddRecordType.value = RecordDraftType.Feeding
        showAddFeedingRecord.value = true
    } else {
        showNoParrotPrompt.value = true
    }
}
