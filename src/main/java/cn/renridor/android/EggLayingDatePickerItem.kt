/*
 * Shows an unlabeled date picker field in a lazy list row that reads and writes the caller's
 * egg-laying date string.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EggLayingDatePickerItem(
  private val eggLayingDate: MutableState<String>,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordDatePickerField(
      label = null,
      value = eggLayingDate.value,
      mode = EditRecordDateMode.Date,
      onValueChange = { eggLayingDate.value = it },
    )
  }
}
