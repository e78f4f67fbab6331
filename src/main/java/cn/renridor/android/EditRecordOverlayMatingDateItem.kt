/*
 * Renders the record-edit overlay's mating date row and hands selection to a date picker field in
 * date mode.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EditRecordOverlayMatingDateItem(
    private val matingDate: MutableState<String>
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        EditRecordDatePickerField("\u914d\u5bf9\u65e5\u671f", matingDate.value, EditRecordDateMode.Date) {
            // The picker's result is stored unaltered, with no trimming.
            matingDate.value = it
        }
    }
}
