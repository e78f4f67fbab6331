/*
 * Draws only the announcement detail header as a lazy-list item, with the back action supplied by
 * the caller.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AnnouncementDetailItemContent(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SubpageHeader(title = "公告详情", subtitle = "查看系统公告", onBack = onBack)
    }
}
