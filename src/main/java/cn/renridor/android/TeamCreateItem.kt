/*
 * Wraps the team-creation form in a card so it can be shown as one entry in a lazy list. The
 * constructor takes a coroutine scope, an API client, the current user, a user-change callback and
 * a set of Compose state holders. Item then passes every one of them, unchanged, to
 * TeamCreateFormContent inside a GlassCard. The same MutableState objects are passed on, so
 * anything the form writes to them is visible to the code that created them.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * None of the state fields is read or written here; each is only passed along. The caller owns
 * these holders, so their values last only as long as the caller keeps the same objects.
 */
internal class TeamCreateItem(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val onUserChanged: (AppUser) -> Unit,
    private val teamName: androidx.compose.runtime.MutableState<String>,
    private val teamDescription: androidx.compose.runtime.MutableState<String>,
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
        // The 16 dp horizontal padding keeps the card away from the list edges, and cornerRadius
        // rounds its corners by 16 dp.
        GlassCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            cornerRadius = 16.dp,
        ) {
            // A new TeamCreateFormContent is built each time this block recomposes, and Content()
            // is called on it at once. Every argument matches the field of the same name one to
            // one.
            TeamCreateFormContent(
                scope = scope,
                apiClient = apiClient,
                currentUser = currentUser,
                onUserChanged = onUserChanged,
                teamName = teamName,
                teamDescription = teamDescription,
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
            ).Content()
        }
    }
}
