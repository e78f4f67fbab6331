/*
 * Fixed Compose colours written as ARGB hex, where FF is full opacity, plus two linear-gradient
 * brushes built from some of them; every value is created once, when the object is first accessed.
 */
package cn.renridor.android

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** The app's colours and brushes. */
internal object PkTheme {
    val primaryGreen = Color(0xFF10B981)
    val darkerGreen = Color(0xFF26A69A)
    val accentCyan = Color(0xFF00BCD4)
    val warningOrange = Color(0xFFFF9800)
    val infoBlue = Color(0xFF2196F3)
    val purple = Color(0xFF9C27B0)
    val sick = Color(0xFFF44336)
    val primaryText = Color(0xFF111827)
    val secondaryText = Color(0xFF6B7280)
    val hintText = Color(0xFF9CA3AF)
    val pageTop = Color(0xFFF8F9FA)
    val pageBottom = Color(0xFFE9ECEF)
    val border = Color(0xFFE5E7EB)
    val unknownBackground = Color(0xFFF3F4F6)
    /**
     * mutedText holds the same ARGB value as hintText, so changing one does not change the other.
     */
    val mutedText = Color(0xFF9CA3AF)

    /**
     * Three stops, in order primaryGreen, darkerGreen, accentCyan; with no offsets given,
     * linearGradient runs from the top-left to the bottom-right of the drawn area.
     */
    val primaryGradient = Brush.linearGradient(
        listOf(primaryGreen, darkerGreen, accentCyan),
    )
    /**
     * Two stops, running from pageTop to pageBottom.
     */
    val pageGradient = Brush.linearGradient(
        listOf(pageTop, pageBottom),
    )
}
