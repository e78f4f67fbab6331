/*
 * Describes one calendar cell's flags and derives its background and text colours from them.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Color

internal data class IncubationCalendarDay(
    val day: Int?,
    val dateText: String?,
    val dayIndex: Int?,
    val hasLog: Boolean,
    val isIncubating: Boolean,
    val isToday: Boolean,
    val isSelected: Boolean,
    val isHatchDay: Boolean,
    val isCandlingDay: Boolean,
    val isTurningDay: Boolean
) {
    val background: Color
        get() = when {
            // Earlier branches win, so a cell that is both today and the hatch day still gets the
            // primary green.
            isToday -> PkTheme.primaryGreen
            isHatchDay -> Color(0xFF8B5CF6)
            hasLog -> Color(0xFFECFDF5)
            isIncubating -> Color(0xFFFFF7ED)
            else -> Color(0xFFF9FAFB)
        }

    val foreground: Color
        get() = when {
            // White text matches the two strong backgrounds used for today and the hatch day.
            isToday || isHatchDay -> Color.White
            hasLog -> Color(0xFF047857)
            isIncubating -> Color(0xFFC2410C)
            else -> PkTheme.primaryText
        }
}
