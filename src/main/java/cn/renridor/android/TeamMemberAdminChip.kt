/*
 * Draws the admin role chip for one team member in a lazy list. The chip is selected only when the
 * role is exactly "admin", and tapping it passes "admin" to the callback.
 */
package cn.renridor.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TeamMemberAdminChip(
    private val member: TeamMemberOption,
    private val isBusy: Boolean,
    private val onRoleSelected: (String) -> Unit
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // The chip is disabled while busy, so a role change cannot be sent again until the current
        // one ends.
        AddParrotChoiceChip(
            label = "管理员",
            permissionHint = null,
            selected = member.role == "admin",
            enabled = !isBusy,
            color = PkTheme.infoBlue,
            onClick = { onRoleSelected("admin") }
        )
    }
}
