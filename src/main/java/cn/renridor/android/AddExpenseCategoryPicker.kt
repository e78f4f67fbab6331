/*
 * Shows the category row labelled with the current kind's title; a tap only sets
 * showCategoryChoices, and the caller opens the list.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 类别选择行，点击打开类别列表。 */
@Composable
internal fun AddExpenseCategoryPicker(
    selectedCategoryTitle: String,
    kind: MutableState<ExpenseEntryKind>,
    showCategoryChoices: MutableState<Boolean>,
) {
    AddExpensePickerRow("${kind.value.title}类别", selectedCategoryTitle) { showCategoryChoices.value = true }
}
