/*
 * Draws the header of the income and expense category screen as a lazy list item. The back action
 * is passed straight through to it.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TransactionCategoryHeader(
    private val onBack: () -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        SubpageHeader(
            title = "收支类别管理",
            subtitle = "管理收入/支出类别",
            onBack = onBack
        )
    }
}
