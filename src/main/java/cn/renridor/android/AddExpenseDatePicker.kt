/*
 * Shows the date row and, while open is true, a Material date picker dialog seeded from
 * expenseDate. Dates are kept as ISO yyyy-MM-dd strings and converted through UTC midnight in both
 * directions, so the stored calendar day does not shift with the device time zone.
 */
package cn.renridor.android

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/** 日期选择行（yyyy-MM-dd），点击打开日历。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AddExpenseDatePicker(expenseDate: MutableState<String>, selectedKind: MutableState<ExpenseEntryKind>) {
    val open = remember { mutableStateOf(false) }
    AddExpensePickerRow("${selectedKind.value.title}日期", expenseDate.value.ifBlank { "请选择日期" }) { open.value = true }
    if (open.value) {
        // An empty or unparsable date gives null, and the picker then opens with no day
        // preselected.
        val initial = runCatching { LocalDate.parse(expenseDate.value.trim()) }.getOrNull()
        // The state is created only while the dialog is shown and is dropped when it closes, so
        // each opening starts from the current text.
        val state = rememberDatePickerState(initial?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { open.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let {
                        // Converting back in UTC gives the same calendar day that was picked;
                        // confirming with no day selected leaves expenseDate unchanged and just
                        // closes the dialog.
                        expenseDate.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString()
                    }
                    open.value = false
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { open.value = false }) { Text("取消") } },
        ) { DatePicker(state) }
    }
}
