/*
 * Describes one table column by its header title and fixed width in Compose Dp.
 */
package cn.renridor.android

import androidx.compose.ui.unit.Dp

internal data class ParrotTableColumn(
    val title: String,
    val width: Dp,
)
