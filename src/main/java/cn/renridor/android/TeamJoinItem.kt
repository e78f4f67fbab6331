/*
 * Wraps the invite-code join form in a card so it can be shown as one entry in a lazy list. It
 * follows the same pattern as team creation: the constructor takes the scope, API client, user,
 * user-change callback and shared Compose state holders. Item forwards all of them, unchanged, to
 * TeamJoinFormContent inside a GlassCard. In place of the name and description fields it carries
 * inviteCode, and the same holders pass through, so the form's writes reach the state's owner.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * These fields are only passed along and are never read here. inviteCode is the one holder
 * specific to joining; all the others have the same names as those the creation card receives.
 */
internal class TeamJoinItem(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val onUserChanged: (AppUser) -> Unit,
    private val inviteCode: androidx.compose.runtime.MutableState<String>,
    private val isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    private val message: androidx.compose.runtime.MutableState<String?>,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val teams: androidx.compose.runtime.MutableState<List<TeamSummary>>,
    private val currentMemberTeamName: androidx.compose.runtime.MutableState<String>,
    private val currentMemberTeamID: androidx.compose.runtime.MutableState<Int?>,
    private val currentTeamRole: androidx.compose.runtime.MutableState<String?>,
    private val canManageCurrentTeam: androidx.compose.runtime.MutableState<Boolean>,
    private val editTeamName: androidx.compose.runtime.MutableState<String>,
    private val editTeamDescription: androidx.compose.runtime.MutableState<String>,
    private val currentTeamMembers: androidx.compose.runtime.MutableState<List<TeamMemberOption>>,
    private val currentTeamGroups: androidx.compose.runtime.MutableState<List<TeamGroupOption>>,
    private val memberMessage: androidx.compose.runtime.MutableState<String?>,
    private val editingGroupID: androidx.compose.runtime.MutableState<Int?>,
    private val dissolveConfirmText: androidx.compose.runtime.MutableState<String>,
) {
    // Item is an extension on LazyItemScope, so it can only be called from inside a lazy list item
    // block.
    @Composable
    fun LazyItemScope.Item() {
        // The padding and corner radius match the creation card, so the two entries line up in the
        // list.
        GlassCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            cornerRadius = 16.dp,
        ) {
            // The value built by TeamJoinFormContent(...) is called at once with (), rather than
            // through a named method. A new one is built on each recomposition, and each argument
            // matches the field of the same name.
            TeamJoinFormContent(
                scope = scope,
                apiClient = apiClient,
                currentUser = currentUser,
                onUserChanged = onUserChanged,
                inviteCode = inviteCode,
                isSubmitting = isSubmitting,
                message = message,
                isLoading = isLoading,
                teams = teams,
                currentMemberTeamName = currentMemberTeamName,
                currentMemberTeamID = currentMemberTeamID,
                currentTeamRole = currentTeamRole,
                canManageCurrentTeam = canManageCurrentTeam,
                editTeamName = editTeamName,
                editTeamDescription = editTeamDescription,
                currentTeamMembers = currentTeamMembers,
                currentTeamGroups = currentTeamGroups,
                memberMessage = memberMessage,
                editingGroupID = editingGroupID,
                dissolveConfirmText = dissolveConfirmText,
            )()
        }
    }
}
