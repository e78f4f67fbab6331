/*
 * Shows a toggle row whose switch sets the caller's flag for recording a hatching date, and this
 * class keeps no state itself.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HatchingDateToggleItem(
  private val includeHatchingDate: MutableState<Boolean>,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordToggleRow(
      title = "记录孵化日期",
      checked = includeHatchingDate.value,
      onCheckedChange = { includeHatchingDate.value = it },
    )
  }
}
