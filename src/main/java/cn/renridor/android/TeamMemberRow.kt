/*
 * Draws one team member as a name beside a pill that combines role and group. Only when canManage
 * is true, it adds horizontally scrolling chip rows that report choices through onRoleSelected and
 * onGroupSelected. The row holds no state of its own. isBusy and both callbacks go unchanged to
 * every chip, and the caller applies the change.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A member of the current team with the role and group. Those who manage the team pick a
 * member's role (not the creator's) and group with the chips.
 */
@Composable
internal fun TeamMemberRow(
    member: TeamMemberOption,
    groups: List<TeamGroupOption>,
    canManage: Boolean,
    isBusy: Boolean,
    onRoleSelected: (String) -> Unit,
    onGroupSelected: (Int?) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(member.displayName, Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Only "owner" and "admin" get their own labels. Any other role string, including an
            // unknown one, shows the member label.
            val role = when (member.role) {
                "owner" -> "创建者"
                "admin" -> "管理员"
                else -> "成员"
            }
            // A null group shows the role alone. An admin in a group named "A" gives "管理员 · A".
            StatusPill(member.groupName?.let { "$role · $it" } ?: role, PkTheme.unknownBackground, PkTheme.secondaryText)
        }
        if (canManage) {
            // The owner's role gets no chips, but the group row below is still shown for the
            // owner.
            if (member.role != "owner") {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { TeamMemberAdminChip(member, isBusy, onRoleSelected).invoke(this) }
                    item { TeamMemberMemberChip(member, isBusy, onRoleSelected).invoke(this) }
                }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item { TeamMemberUngroupedChip(member, isBusy, onGroupSelected).invoke(this) }
                // One chip per group follows the ungrouped chip, and each is keyed through its
                // group's id.
                items(
                    groups.size,
                    key = TeamMemberRowItemKey({ (it as TeamGroupOption).id }, groups),
                    contentType = TeamMemberRowItemContentType(TeamMemberRowDefaultContentType, groups),
                ) { index -> TeamMemberRowItemContent(groups, member, isBusy, onGroupSelected).invoke(this, index) }
            }
        }
    }
}
