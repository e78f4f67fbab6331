/*
 * Draws one announcement card for a list row, taking the announcement from the shared list by row
 * index. The card gets a click action built from that announcement and the shared
 * selected-announcement state. The action is remembered per announcement.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AnnouncementItemRenderer(
    private val items: List<AnnouncementItem>,
    private val selectedAnnouncement: MutableState<AnnouncementItem?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The row index is passed through unchanged, so an index outside `items` throws here.
        val announcement = items[p2Index(index)]
        val cardModifier = Modifier.padding(horizontal = 12.dp)
        // The remember block is keyed on the announcement, so recompositions of the same row reuse
        // one action object until a different announcement lands in that row.
        val onClick = remember(announcement) { AnnouncementSelectAction(announcement, selectedAnnouncement) }
        AnnouncementCard(
            announcement = announcement,
            modifier = cardModifier,
            onClick = onClick,
        )
    }

    /**
     * Identity mapping: row 3 reads `items[3]`.
     */
    private fun p2Index(index: Int): Int = index
}
