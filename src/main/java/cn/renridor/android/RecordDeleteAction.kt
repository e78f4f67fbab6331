/*
 * Deletes a record through the API while driving Compose UI state: success closes the
 * confirmation, evicts the cached detail and calls onDeleted, a membership failure swaps the
 * confirmation for a membership prompt, and other failures set the error text.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun deleteRecordAction(
    isDeleting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    apiClient: RenriDorApiClient,
    route: RecordRoute,
    currentUser: AppUser?,
    cacheKey: Triple<PageOwner, String, Int>,
    onDeleted: () -> Unit,
    showDeleteConfirmation: MutableState<Boolean>,
    showMembershipPrompt: MutableState<Boolean>,
) {
    isDeleting.value = true
    errorMessage.value = null
    runCatching {
        apiClient.deleteRecord(route.id, route.type, CompatibilityHeaders.from(currentUser))
    }.onSuccess {
        showDeleteConfirmation.value = false
        recordDetailCache.remove(cacheKey)
        onDeleted()
    }.onFailure { error ->
        if (requiresBreedingMembership(error)) {
            showDeleteConfirmation.value = false
            showMembershipPrompt.value = true
        } else {
            errorMessage.value = error.message ?: "删除失败"
        }
    }
    // Runs after either outcome, because runCatching keeps the failure from escaping.
    isDeleting.value = false
}
