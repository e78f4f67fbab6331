package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * Private to this file; each row pairs a name and count with a Compose colour.
 */
private data class StatisticsSpeciesRow(
    val name: String,
    val count: Int,
    val color: Color
)
