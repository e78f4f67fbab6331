/*
 * Binds an optional hatching date stepper to two caller-owned states: whether a date is included,
 * and the chosen date.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

@Composable
internal fun HatchingDateStepper(
  includeHatchingDate: MutableState<Boolean>,
  hatchingDate: MutableState<LocalDate>,
) {
  // Deselecting does not clear the date state here.
  OptionalCompactDateStepper(
    title = "孵化日期",
    emptyLabel = "选择孵化日期",
    selected = includeHatchingDate.value,
    date = hatchingDate.value,
    onSelectedChange = remember { { includeHatchingDate.value = it } },
    onDateChange = remember { { hatchingDate.value = it } },
  )
}
