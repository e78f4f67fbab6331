/*
 * Draws the plain member role chip for one team member. Tapping it passes "member" to the same
 * kind of role callback the admin chip uses.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TeamMemberMemberChip(
    private val member: TeamMemberOption,
    private val isBusy: Boolean,
    private val onRoleSelected: (String) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // With the admin chip, only one of the two is selected for a given role. A role that is
        // neither value nor blank leaves both unselected.
        AddParrotChoiceChip(
            label = "成员",
            permissionHint = null,
            // A missing or blank role counts as a plain member
            selected = member.role == "member" || member.role.isNullOrBlank(),
            enabled = !isBusy,
            color = PkTheme.secondaryText,
            onClick = { onRoleSelected("member") }
        )
    }
}
