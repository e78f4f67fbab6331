/*
 * Switches the current team in a coroutine on scope, with isSubmitting raised for its whole
 * length. On success the migration preview, candidates and selection are cleared before
 * onUserChanged, then teamCollaborationScreenLoadTeams rereads the teams with the returned user
 * rather than currentUser. A failure leaves all that state untouched and only sets message.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Makes the team the user's current one and works in it (team mode); the server answers with the
 * user, handed to onUserChanged. A migration preview of the former team is dropped, and the teams
 * are read again. Nothing starts while another change runs.
 */
internal fun switchTeam(
    scope: CoroutineScope,
    migrationBusy: MutableState<Boolean>,
    migrationPreview: MutableState<JSONObject?>,
    migrationCandidates: MutableState<List<Pair<Int, String>>>,
    migrationSelection: MutableState<Set<Int>>,
    isSubmitting: MutableState<Boolean>,
    message: MutableState<String?>,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    onUserChanged: (AppUser) -> Unit,
    isLoading: MutableState<Boolean>,
    teams: MutableState<List<TeamSummary>>,
    currentMemberTeamName: MutableState<String>,
    currentMemberTeamID: MutableState<Int?>,
    currentTeamRole: MutableState<String?>,
    canManageCurrentTeam: MutableState<Boolean>,
    editTeamName: MutableState<String>,
    editTeamDescription: MutableState<String>,
    currentTeamMembers: MutableState<List<TeamMemberOption>>,
    currentTeamGroups: MutableState<List<TeamGroupOption>>,
    memberMessage: MutableState<String?>,
    editingGroupID: MutableState<Int?>,
    dissolveConfirmText: MutableState<String>,
    team: TeamSummary,
) {
    // A running migration blocks the switch as well as another submission, so the preview it uses
    // is not cleared under it.
    if (isSubmitting.value || migrationBusy.value) return
    isSubmitting.value = true
    message.value = null
    scope.launch {
        // The request's headers come from currentUser, the user as it was before the switch.
        loadResult { apiClient.switchCurrentTeam(team.id, CompatibilityHeaders.from(currentUser)) }
            .onSuccess { user ->
                migrationPreview.value = null
                migrationCandidates.value = emptyList()
                migrationSelection.value = emptySet()
                onUserChanged(user)
                message.value = "已切换到团队「${team.name}」"
                // The reload is awaited inside the success path, so isSubmitting drops only after
                // the teams, members and groups are reread.
                teamCollaborationScreenLoadTeams(
                    apiClient, user, message, isLoading, teams, currentMemberTeamName, currentMemberTeamID, currentTeamRole,
                    canManageCurrentTeam, editTeamName, editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage,
                    editingGroupID, dissolveConfirmText,
                )
            }
            .onFailure { message.value = "切换失败：${it.message ?: "请稍后重试"}" }
        isSubmitting.value = false
    }
}
