/*
 * Shows the record time of the edit form as a date-and-time picker field that writes each chosen
 * value back into state the caller holds.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.EditRecordTimeField(recordTime: MutableState<String>) {
    EditRecordDatePickerField(
        label = "记录时间",
        value = recordTime.value,
        mode = EditRecordDateMode.DateTime,
        onValueChange = { value -> recordTime.value = value },
    )
}
