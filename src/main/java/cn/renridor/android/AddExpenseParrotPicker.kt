/*
 * Shows the linked-parrot row with the title worked out by the caller; a tap only sets
 * showExpenseParrotChoices, and the caller opens the list.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 关联鹦鹉选择行，点击打开鹦鹉列表。 */
@Composable
internal fun AddExpenseParrotPicker(selectedParrotTitle: String, showExpenseParrotChoices: MutableState<Boolean>) {
    AddExpensePickerRow("关联鹦鹉", selectedParrotTitle) { showExpenseParrotChoices.value = true }
}
