package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class IncubationScreenItem4(
    private val showAddEggForm: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, kotlin.Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // The add action only sets showAddEggForm to true and never resets it, so closing the form
        // is up to whoever reads that state.
        IncubationEmptyStateCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            onAdd = { showAddEggForm.value = true }
        )
    }
}
