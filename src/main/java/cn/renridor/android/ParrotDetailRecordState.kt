/*
 * Holds one record section's immutable load state, starting as loading with no items; each
 * transition returns a new copy.
 */
package cn.renridor.android

internal data class ParrotDetailRecordState(
    val items: List<ParrotTypedRecordItem> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
) {
    fun refreshing() = copy(isLoading = true, errorMessage = null)

    fun completed(result: Result<List<ParrotTypedRecordItem>>): ParrotDetailRecordState {
        // On failure the previously loaded items stay in place, and a fixed fallback message is
        // used when the error carries no message.
        return result.fold(
            onSuccess = { loadedItems -> copy(items = loadedItems, isLoading = false, errorMessage = null) },
            onFailure = { error -> copy(isLoading = false, errorMessage = error.message ?: "记录加载失败") },
        )
    }
}
