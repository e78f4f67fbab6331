/*
 * Maps the onHatchDay flag to a two-option segmented control and back, reporting true only when
 * the "day" option is chosen.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

/** 出壳提醒的时间：提前 2 天，或出壳当天（[onHatchDay]）。 */
@Composable
internal fun HatchReminderTiming(onHatchDay: Boolean, onOffsetChange: (Boolean) -> Unit) {
    SettingsSegmentedControl(
        options = listOf("early" to "提前2天提醒", "day" to "出壳当天提醒"),
        selectedValue = if (onHatchDay) "day" else "early",
        onValueChange = { onOffsetChange(it == "day") },
    )
}
