/*
 * Draws one group choice chip for a member, using the group at the given index of the shared item
 * list. It reports that group's id when tapped.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TeamMemberRowItemContent(
    private val items: List<Any?>,
    private val member: TeamMemberOption,
    private val isBusy: Boolean,
    private val onGroupSelected: (Int?) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope, index: Int) {
        // Every entry in items must be a TeamGroupOption. Any other entry makes this cast throw.
        val group = items[index] as TeamGroupOption
        // The null check means no group chip is selected for an ungrouped member. Groups whose
        // scope is "team" are drawn green and all others blue.
        AddParrotChoiceChip(
            label = group.name,
            permissionHint = group.displayScope,
            selected = member.groupID != null && member.groupID == group.id,
            enabled = !isBusy,
            color = if (group.permissionScope == "team") PkTheme.primaryGreen else PkTheme.infoBlue,
            onClick = { onGroupSelected(group.id) }
        )
    }
}
