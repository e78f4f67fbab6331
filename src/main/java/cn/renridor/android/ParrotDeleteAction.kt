/*
 * Deletes a parrot through the API, flagging progress in isDeleting; on success it closes the
 * confirmation, drops the cached snapshot and calls onDeleted.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun deleteParrotAction(
    isDeleting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    apiClient: RenriDorApiClient,
    parrotID: Int,
    currentUser: AppUser,
    cache: MutableMap<Int, ParrotDetailSnapshot>,
    onDeleted: () -> Unit,
    showDeleteConfirmation: MutableState<Boolean>
) {
    isDeleting.value = true
    errorMessage.value = null
    runCatching {
        apiClient.deleteParrot(parrotID, CompatibilityHeaders.from(currentUser))
    }.onSuccess {
        showDeleteConfirmation.value = false
        // Remove the snapshot so the cache no longer holds this parrot.
        cache.remove(parrotID)
        onDeleted()
    }.onFailure { error ->
        errorMessage.value = error.message ?: "删除失败"
    }
    // runCatching swallows the failure, so this reset runs for both outcomes.
    isDeleting.value = false
}
