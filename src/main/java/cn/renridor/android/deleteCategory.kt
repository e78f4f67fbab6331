/*
 * Runs the delete and the refetch in one coroutine inside loadResult. A throwing delete never
 * reaches the fetch. A failed fetch reports "删除失败" even though the delete already went through.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Deletes [category], then reloads the categories of the selected type; the outcome goes to [message]. */
internal fun deleteCategory(
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    message: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    selectedType: MutableState<String>,
    categories: MutableState<List<TransactionCategoryItem>>,
    category: TransactionCategoryItem,
) {
    scope.launch {
        isLoading.value = true
        val headers = CompatibilityHeaders.from(currentUser)
        // The type is captured before the requests, and the list is written only if the same type
        // is still selected. Otherwise a late answer would replace the newly selected type's
        // categories.
        val type = selectedType.value
        loadResult {
            apiClient.deleteTransactionCategory(category.id, headers)
            apiClient.fetchTransactionCategories(type, headers)
        }.onSuccess {
            if (selectedType.value == type) categories.value = it
            message.value = "删除成功"
        }.onFailure { message.value = it.message ?: "删除失败" }
        // The loading flag is reset after either outcome.
        isLoading.value = false
    }
}
