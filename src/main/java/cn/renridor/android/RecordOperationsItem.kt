/*
 * Shows the current operations list as a lazy-list card with a 16 dp inset. Reading the state's
 * value during composition recomposes the card whenever the list is replaced.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class RecordOperationsItem(
    private val operations: MutableState<List<RecordOperationItem>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        RecordOperationsCard(operations.value, modifier = Modifier.padding(horizontal = 16.dp))
    }
}
