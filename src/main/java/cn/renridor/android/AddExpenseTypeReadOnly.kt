/*
 * Shows the kind as plain 类型： text with no control; it reads the shared state, so it follows any
 * change to selectedKind.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 编辑时的收支类型：只读显示。 */
@Composable
internal fun AddExpenseTypeReadOnly(selectedKind: MutableState<ExpenseEntryKind>) {
    Text("类型：${selectedKind.value.title}", color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
}
