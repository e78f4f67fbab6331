/*
 * Renders one lazy-list row showing the user's membership status. It takes the active flag, the
 * user and an optional team, and builds a MembershipStatusCard from the membershipTier,
 * membershipName, membershipTag and membershipExpireText helpers, using fixed text in place of
 * some values when membership is inactive.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class MembershipStatusItem(
    private val active: Boolean,
    private val currentUser: AppUser,
    private val currentTeam: CurrentTeamPayload?,
) {
    @Composable
    fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Tier and tag are always computed from the user and team, even when inactive. Only
        // roleName and expireText depend on active.
        MembershipStatusCard(
            active = this.active,
            tier = membershipTier(user = this.currentUser, team = this.currentTeam),
            roleName = if (this.active) {
                membershipName(user = this.currentUser, team = this.currentTeam)
            } else {
                "普通用户"
            },
            tag = membershipTag(user = this.currentUser, team = this.currentTeam),
            expireText = if (this.active) {
                membershipExpireText(user = this.currentUser, team = this.currentTeam)
            } else {
                "升级解锁无限鹦鹉管理权限"
            },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
