package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * A category offered by the expense form: its id, title and tint.
 */
internal data class TransactionCategoryChoice(
    val id: String,
    val title: String,
    val tint: Color
)
