/*
 * Creates a team from the trimmed form in a coroutine and, on success, clears the form, passes the
 * returned user to onUserChanged and rereads the teams with that user through
 * teamCollaborationScreenLoadTeams. isSubmitting spans the request and the reload; a failure keeps
 * the typed name and description for another try.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Creates a team the user owns, which becomes the current team; the form is cleared once created. */
internal fun teamCollaborationScreenCreateTeam(
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    teamName: MutableState<String>,
    teamDescription: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    message: MutableState<String?>,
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
) {
    val name = teamName.value.trim()
    // A name that trims to empty, such as "  ", does nothing, and a second tap while submitting is
    // ignored.
    if (name.isEmpty() || isSubmitting.value) return
    isSubmitting.value = true
    message.value = null
    scope.launch {
        // A blank description is sent as null rather than as an empty string: "  " becomes null, "
        // Home " becomes "Home".
        val description = teamDescription.value.trim().ifEmpty { null }
        loadResult { apiClient.createTeam(name, description, CompatibilityHeaders.from(currentUser)) }
            .onSuccess { user ->
                teamName.value = ""
                teamDescription.value = ""
                onUserChanged(user)
                // name is the trimmed value captured before launch, so the message shows exactly
                // what was sent.
                message.value = "团队「$name」已创建"
                teamCollaborationScreenLoadTeams(
                    apiClient, user, message, isLoading, teams, currentMemberTeamName, currentMemberTeamID, currentTeamRole,
                    canManageCurrentTeam, editTeamName, editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage,
                    editingGroupID, dissolveConfirmText,
                )
            }
            .onFailure { message.value = "创建失败：${it.message ?: "请稍后重试"}" }
        isSubmitting.value = false
    }
}
