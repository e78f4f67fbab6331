/*
 * Draws the feed type management subpage header as a lazy list item and sends the back action to
 * onBack.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class FeedTypeManagementHeaderItem(
    private val onBack: () -> Unit,
) {
    @Composable
    fun invoke(itemScope: LazyItemScope) {
        SubpageHeader("食物类型管理", "管理食物类型与单位", onBack = onBack)
    }
}
