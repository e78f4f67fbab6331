/*
 * Adds one lazy-list entry per advice item, each drawn by SmartCareAdviceCard.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal fun LazyListScope.smartCareAdviceCards(items: List<SmartCareAdviceItem>) {
    items(items) { item ->
        SmartCareAdviceCard(item)
    }
}
