package cn.renridor.android

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Private, so these colors and brushes are visible only inside this file.
 */
private object PkTheme {
    val PrimaryGreen = Color(0xFF10B981)
    val DarkerGreen = Color(0xFF26A69A)
    val AccentCyan = Color(0xFF00BCD4)
    val WarningOrange = Color(0xFFFF9800)
    val InfoBlue = Color(0xFF2196F3)
    val Purple = Color(0xFF9C27B0)
    val Sick = Color(0xFFF44336)
    val PrimaryText = Color(0xFF111827)
    val SecondaryText = Color(0xFF6B7280)
    val HintText = Color(0xFF9CA3AF)
    val PageTop = Color(0xFFF8F9FA)
    val PageBottom = Color(0xFFE9ECEF)
    val Border = Color(0xFFE5E7EB)
    val UnknownBackground = Color(0xFFF3F4F6)

    /**
     * Color stops follow list order: green, darker green, then cyan.
     */
    val PrimaryGradient = Brush.linearGradient(
        listOf(PrimaryGreen, DarkerGreen, AccentCyan),
    )
    /**
     * Two stops, running from PageTop to PageBottom.
     */
    val PageGradient = Brush.linearGradient(
        listOf(PageTop, PageBottom),
    )
}
