package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * Deletes the pending transaction. On success the pending delete is cleared, the
 * reload nonce is bumped and the caller is notified; on failure the error message is shown.
 */
internal suspend fun deleteExpenseItem(
    isDeleting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    deleteTarget: ExpenseTransactionItem,
    apiClient: RenriDorApiClient,
    actualId: Int?,
    currentUser: AppUser,
    onChanged: () -> Unit,
    pendingDelete: MutableState<ExpenseTransactionItem?>,
    reloadNonce: MutableState<Int>
) {
    isDeleting.value = true
    errorMessage.value = null

    runCatching {
        val headers = CompatibilityHeaders.from(currentUser)
        if (deleteTarget.isIncome) {
            // A null actualId throws here inside runCatching, so it surfaces as an error message
            // instead of crashing.
            apiClient.deleteIncome(actualId!!, headers)
        } else {
            apiClient.deleteExpense(actualId!!, headers)
        }
    }.onSuccess {
        pendingDelete.value = null
        reloadNonce.value += 1
        onChanged()
    }.onFailure { throwable ->
        errorMessage.value = throwable.message ?: "删除失败"
    }

    // Cleared after both outcomes, since runCatching swallows the exception.
    isDeleting.value = false
}
