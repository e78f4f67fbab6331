package cn.renridor.android

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so no other file can construct or reference it.
 */
private data class TransactionCategoryChoice(
    val id: String,
    val title: String,
    val tint: Color
)
