/*
 * Packages recent record summaries and a record-opening handler as one lazy-list item whose
 * Content passes both to RecentActivitySection.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RecentActivityItem(
    private val recentActivityRecords: List<RecentRecordSummary>,
    private val onOpenRecord: (RecordRoute) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The 16 dp horizontal inset is set here, so the modifier the section receives already
        // carries it.
        RecentActivitySection(
            items = recentActivityRecords,
            onOpenRecord = onOpenRecord,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
