/*
 * Draws one parrot mini card for a lazy row slot, picking the item by index and forwarding a tap
 * on it to onOpenParrot.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

public class HomeMyParrotsItemContent(
    private val items: List<ParrotSummary>,
    private val parrots: List<ParrotSummary>,
    private val onOpenParrot: (ParrotSummary) -> Unit
) {
    @Composable
    public operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val parrot = items[index]
        // cards get narrower once there are more than two parrots to show
        val cardWidth = (if (parrots.size <= 2) 130 else 100).dp
        HomeParrotMiniCard(parrot, cardWidth) { onOpenParrot(parrot) }
    }
}
