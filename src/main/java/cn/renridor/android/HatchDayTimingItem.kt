/*
 * Wires the hatch reminder timing control to a boolean the caller owns, writing each change from
 * the control straight into that state.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class HatchDayTimingItem(
  private val onHatchDay: MutableState<Boolean>,
) {
  @Composable
fun LazyItemScope.invoke() {
    HatchReminderTiming(
      onHatchDay = onHatchDay.value,
      onOffsetChange = { onHatchDay.value = it },
    )
  }
}
