/*
 * Renders the announcements page header with a fixed title and subtitle, passing onBack through to
 * SubpageHeader.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable

internal class AnnouncementsHeaderItem(
    val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        SubpageHeader(
            "公告中心",
            "查看系统公告历史",
            onBack,
        )
    }
}
