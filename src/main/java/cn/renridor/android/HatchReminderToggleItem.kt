/*
 * Shows a toggle row for the hatch reminder that reads its checked state from the caller's boolean
 * and writes every change back to it.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HatchReminderToggleItem(
  private val hatchReminderEnabled: MutableState<Boolean>,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordToggleRow(
      title = "出壳提醒",
      checked = hatchReminderEnabled.value,
      onCheckedChange = { hatchReminderEnabled.value = it },
    )
  }
}
