package cn.renridor.android

import androidx.compose.ui.unit.Dp

/**
 * Holds a column's header title and its fixed width.
 */
private data class ParrotTableColumn(
    val title: String,
    val width: Dp,
)
