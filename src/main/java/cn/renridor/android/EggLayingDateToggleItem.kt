/*
 * Renders a toggle row whose switch flips the caller's flag for whether an egg-laying date is
 * recorded, and the class holds no state of its own.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EggLayingDateToggleItem(
  private val includeEggLayingDate: MutableState<Boolean>,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordToggleRow(
      title = "记录产蛋日期",
      checked = includeEggLayingDate.value,
      onCheckedChange = { includeEggLayingDate.value = it },
    )
  }
}
