/*
 * Draws one transaction row, picked by list index, inside 16dp horizontal padding. Tapping edit or
 * delete does nothing more than store that item into the shared pendingEdit or pendingDelete
 * state, for outside code to act on.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ExpenseItemContent(
    private val items: List<ExpenseTransactionItem>,
    private val pendingEdit: MutableState<ExpenseTransactionItem?>,
    private val pendingDelete: MutableState<ExpenseTransactionItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        Box(
            modifier = Modifier.padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Both callbacks are remembered per item, so the same instances survive recomposition
            // until the item changes.
            ExpenseTransactionRow(
                item = item,
                onEdit = remember(item) { { pendingEdit.value = item } },
                onDelete = remember(item) { { pendingDelete.value = item } }
            )
        }
    }
}
