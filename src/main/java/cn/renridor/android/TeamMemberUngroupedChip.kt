/*
 * Draws the "no group" chip for a member. Tapping it passes null as the group id, which clears the
 * member's group.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TeamMemberUngroupedChip(
    private val member: TeamMemberOption,
    private val isBusy: Boolean,
    private val onGroupSelected: (Int?) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // The chip is selected exactly when groupID is null, so it is never selected together with
        // a group chip.
        AddParrotChoiceChip(
            label = "未分组",
            permissionHint = null,
            selected = member.groupID == null,
            enabled = !isBusy,
            color = PkTheme.secondaryText,
            onClick = { onGroupSelected(null) }
        )
    }
}
