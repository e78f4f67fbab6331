/*
 * Renders the team-collaboration subpage header as a lazy-list item and forwards onBack to
 * SubpageHeader.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.TeamCollaborationHeaderContent(onBack: () -> Unit) {
    SubpageHeader("团队协作", "创建团队、加入团队、切换协作空间", onBack)
}
