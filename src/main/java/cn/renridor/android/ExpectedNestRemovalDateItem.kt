/*
 * Binds a date picker field in a lazy-list row to a caller-owned string state, from which the
 * caller reads the chosen date.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpectedNestRemovalDateItem(
    private val expectedNestRemovalDate: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        EditRecordDatePickerField(
            label = "预计掏窝日",
            value = expectedNestRemovalDate.value,
            mode = EditRecordDateMode.Date,
            onValueChange = { expectedNestRemovalDate.value = it },
        )
    }
}
