/*
 * Emits one lazy-list chip for each QuickRecordDateFilter entry.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal fun LazyListScope.quickRecordDateFilterListItems(
    dateFilter: QuickRecordDateFilter,
    onSelect: (QuickRecordDateFilter) -> Unit,
) {
    // Chips follow enum declaration order, and each one gets the same current selection and
    // callback.
    items(
        items = QuickRecordDateFilter.entries,
    ) { filter ->
        QuickRecordsDateFilterChip(
            filter = filter,
            selected = dateFilter,
            onSelect = onSelect,
        )
    }
}
