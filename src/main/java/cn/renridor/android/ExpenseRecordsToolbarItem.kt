/*
 * Draws the expense records toolbar inside a lazy list item and connects it to state holders
 * shared with the caller. Each recomposition reads search text, record filter, category, period
 * and load flag to fill the toolbar. Every callback writes back into those same holders, so any
 * composable reading them recomposes with the new values. No filtering happens here; the toolbar
 * only reports and edits the criteria.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * The holders are passed in by the caller, and this class only reads and replaces their values.
 */
internal class ExpenseRecordsToolbarItem(
    private val displayedExpenses: List<ExpenseTransactionItem>,
    private val hasLoadedState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>,
    private val selectedFilterState: MutableState<ExpenseRecordFilter>,
    private val selectedCategoryIDState: MutableState<String?>,
    private val selectedPeriodState: MutableState<ExpensePeriodFilter>,
    private val errorMessageState: MutableState<String?>,
    private val currentReferenceDateState: MutableState<LocalDate>
) {
    /**
     * Because this is an invoke extension on LazyItemScope, an instance can be called like a
     * function inside an item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The count stays 0 until hasLoadedState is true, so no partial total appears before
        // loading. A filter change also clears the category and the error. Clear all restores
        // exactly the defaults that hasActiveFilter checks against, and also resets the reference
        // date to today, which that check ignores.
        ExpenseRecordsToolbar(
            recordCount = if (hasLoadedState.value) displayedExpenses.size else 0,
            searchText = searchTextState.value,
            filter = selectedFilterState.value,
            selectedCategoryID = selectedCategoryIDState.value,
            // Any deviation from the default filters counts as an active filter.
            hasActiveFilter = selectedFilterState.value != ExpenseRecordFilter.All ||
                selectedCategoryIDState.value != null ||
                selectedPeriodState.value != ExpensePeriodFilter.Month ||
                searchTextState.value.isNotBlank(),
            onSearchChange = { searchTextState.value = it },
            onSearchClear = { searchTextState.value = "" },
            onFilterChange = {
                selectedFilterState.value = it
                selectedCategoryIDState.value = null
                errorMessageState.value = null
            },
            onCategoryChange = { categoryId ->
                selectedCategoryIDState.value = categoryId
            },
            onClearAll = {
                selectedFilterState.value = ExpenseRecordFilter.All
                selectedCategoryIDState.value = null
                selectedPeriodState.value = ExpensePeriodFilter.Month
                currentReferenceDateState.value = LocalDate.now()
                searchTextState.value = ""
                errorMessageState.value = null
            },
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
