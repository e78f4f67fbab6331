/*
 * Shows a date picker field with no label in a lazy-list row and writes each chosen value straight
 * into the caller's string state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HatchingDateItem(
    private val hatchingDate: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        EditRecordDatePickerField(
            label = null,
            value = hatchingDate.value,
            mode = EditRecordDateMode.Date,
            onValueChange = { hatchingDate.value = it },
        )
    }
}
