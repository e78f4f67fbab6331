/*
 * Renders the empty-state card as a padded lazy-list item. Its add action only sets showAddEggForm
 * to true, so any code observing that state decides what appears next.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class IncubationEmptyItem(
    private val showAddEggForm: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        IncubationEmptyStateCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            onAdd = { showAddEggForm.value = true }
        )
    }
}
