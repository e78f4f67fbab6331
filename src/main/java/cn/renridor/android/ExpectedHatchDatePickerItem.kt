/*
 * Shows a labeled date picker in a lazy list row bound to the caller's expected hatch date string,
 * and each pick overwrites that state directly.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ExpectedHatchDatePickerItem(
  private val expectedHatchDate: MutableState<String>,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordDatePickerField(
      label = "预计出壳日",
      value = expectedHatchDate.value,
      mode = EditRecordDateMode.Date,
      onValueChange = { expectedHatchDate.value = it },
    )
  }
}
