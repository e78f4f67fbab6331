/*
 * Draws one home notification row in a lazy list, binding taps to the item at index.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.HomeLazyItem(
    items: List<HomeLocalNotificationItem>,
    index: Int,
    onItemTap: (HomeLocalNotificationItem) -> Unit,
) {
    val item = items[index]
    // Keyed on callback and item, so recomposition reuses the same click lambda until either
    // changes.
    val onClick = remember(onItemTap, item) { { onItemTap(item) } }
    HomeNotificationRow(item, onClick)
}
