/*
 * Renders the my-parrots card as a lazy list item, showing the current parrot list from shared
 * state and passing the open-one and show-all callbacks through unchanged.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MyParrotsItemContent(
    private val onOpenParrot: (ParrotSummary) -> Unit,
    private val onOpenAllParrots: () -> Unit,
    private val parrots: MutableState<List<ParrotSummary>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading the value during composition ties this item to the state, so replacing the
        // parrot list recomposes the card.
        val homeParrots = parrots.value

        HomeMyParrotsCard(
            parrots = homeParrots,
            onOpenParrot = onOpenParrot,
            onShowAllParrots = onOpenAllParrots,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
