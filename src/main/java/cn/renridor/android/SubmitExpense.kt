/*
 * Saves a ledger entry from form state through the API client, choosing one of four client calls
 * by entry kind and by whether an existing item is being edited. The submitting flag is raised
 * before the call and lowered after it. The old error is cleared first so a stale message does not
 * outlive a retry. On success the caller's callback runs; on an exception its message goes into
 * the error state.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun submitExpense(
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    editingItem: ExpenseTransactionItem?,
    apiClient: RenriDorApiClient,
    amount: Double,
    currentUser: AppUser?,
    selectedKind: MutableState<ExpenseEntryKind>,
    selectedCategoryId: MutableState<String?>,
    descriptionText: MutableState<String>,
    expenseDate: MutableState<String>,
    selectedParrotId: MutableState<Int?>,
    onSaved: () -> Unit
) {
    isSubmitting.value = true
    errorMessage.value = null
    // Exceptions from building the headers or from the client calls are caught here, so the
    // function returns normally instead of throwing.
    runCatching {
        // A non-null actualID selects an update call; a null editingItem or a null actualID
        // selects a create call.
        val actualID = editingItem?.actualID
        val kind = selectedKind.value
        val categoryID = selectedCategoryId.value
        val description = descriptionText.value
        // Only the date is trimmed; the description is sent as typed.
        val dateText = expenseDate.value.trim()
        val parrotID = selectedParrotId.value
        val headers = CompatibilityHeaders.from(currentUser)

        // Every kind other than Income goes to the expense calls.
        if (kind == ExpenseEntryKind.Income) {
            if (actualID != null) {
                apiClient.updateIncome(
                    id = actualID,
                    categoryId = categoryID,
                    amount = amount,
                    description = description,
                    date = dateText,
                    parrotId = parrotID,
                    headers = headers
                )
            } else {
                apiClient.createIncome(
                    categoryId = categoryID,
                    amount = amount,
                    description = description,
                    date = dateText,
                    parrotId = parrotID,
                    headers = headers
                )
            }
        } else {
            if (actualID != null) {
                apiClient.updateExpense(
                    id = actualID,
                    categoryId = categoryID,
                    amount = amount,
                    description = description,
                    date = dateText,
                    parrotId = parrotID,
                    headers = headers
                )
            } else {
                apiClient.createExpense(
                    categoryId = categoryID,
                    amount = amount,
                    description = description,
                    date = dateText,
                    parrotId = parrotID,
                    headers = headers
                )
            }
        }
    }.onSuccess {
        onSaved()
    }.onFailure { error ->
        errorMessage.value = error.message ?: "保存失败"
    }
    // Runs after either outcome.
    isSubmitting.value = false
}
