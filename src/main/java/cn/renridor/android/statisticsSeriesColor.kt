package cn.renridor.android

import androidx.compose.ui.graphics.Color

/** The colour of the [index]th series of a chart; the eight colours repeat. */
internal fun statisticsSeriesColor(index: Int): Color =
    listOf(
        Color(0xFF10B981), Color(0xFF3B82F6), Color(0xFFF97316), Color(0xFF8B5CF6),
        Color(0xFFEF4444), Color(0xFF14B8A6), Color(0xFFF59E0B), Color(0xFFEC4899),
    )[index.mod(8)]
