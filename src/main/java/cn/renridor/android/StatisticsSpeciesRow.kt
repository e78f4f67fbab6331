package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * Each row pairs a name and count with a Compose colour.
 */
internal data class StatisticsSpeciesRow(
    val name: String,
    val count: Int,
    val color: Color
)
