/*
 * Offers each ExpenseEntryKind as a segment keyed by its enum name, and valueOf turns the selected
 * name back into the kind.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 新记录的收支切换：换类型时换成该类型的类别，并选中第一个。 */
@Composable
internal fun AddExpenseTypeToggle(
    selected: MutableState<ExpenseEntryKind>,
    categoryChoices: MutableState<List<TransactionCategoryChoice>>,
    selectedCategoryID: MutableState<String?>,
) {
    SettingsSegmentedControl(
        options = ExpenseEntryKind.entries.map { it.name to it.title },
        selectedValue = selected.value.name,
        onValueChange = { value ->
            val kind = ExpenseEntryKind.valueOf(value)
            if (kind != selected.value) {
                // Picking the current kind does nothing; a new kind resets the choices to its
                // built-in list and selects the first one (null if the list is empty), and the
                // overlay's effect then loads the custom categories.
                selected.value = kind
                categoryChoices.value = transactionCategoryChoices(kind)
                selectedCategoryID.value = categoryChoices.value.firstOrNull()?.id
            }
        },
    )
}
