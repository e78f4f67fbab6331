/*
 * Shows a toggle row for the nest removal reminder that mirrors the caller's boolean and writes
 * each switch change back to it.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NestRemovalReminderItem(
  private val nestRemovalReminderEnabled: MutableState<Boolean>,
) {
  @Composable
fun LazyItemScope.invoke() {
    EditRecordToggleRow(
      title = "掏窝提醒",
      checked = nestRemovalReminderEnabled.value,
      onCheckedChange = { nestRemovalReminderEnabled.value = it },
    )
  }
}
