/*
 * Joins a team by invite code in a coroutine. The trimmed code is sent and the returned user is
 * passed up through onUserChanged. teamCollaborationScreenLoadTeams then reloads the team states
 * for that user. The success message reads currentMemberTeamName after that call.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Joins the team of the invite code, which becomes the user's current team; a code the server
 * refuses shows its message. The code is cleared once joined.
 */
internal fun joinTeam(
    scope: CoroutineScope,
    inviteCode: MutableState<String>,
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
) {
    // Trimming lets a code pasted with spaces work, and a code of only spaces counts as empty.
    val code = inviteCode.value.trim()
    // Empty codes, and repeat taps while a join is pending, are ignored.
    if (code.isEmpty() || isSubmitting.value) return
    isSubmitting.value = true
    // The last result is cleared so an old message does not show during the request.
    message.value = null
    scope.launch {
        // Headers come from the user as they were before joining; the reload after it uses the
        // returned user.
        loadResult { apiClient.joinTeamByInviteCode(code, CompatibilityHeaders.from(currentUser)) }
            .onSuccess { user ->
                inviteCode.value = ""
                onUserChanged(user)
                teamCollaborationScreenLoadTeams(
                    apiClient, user, message, isLoading, teams, currentMemberTeamName, currentMemberTeamID, currentTeamRole,
                    canManageCurrentTeam, editTeamName, editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage,
                    editingGroupID, dissolveConfirmText,
                )
                // Written after the reload, so it overwrites anything that call put into message.
                message.value = "已加入团队「${currentMemberTeamName.value}」"
            }
            .onFailure { message.value = "加入失败：${it.message ?: "请稍后重试"}" }
        // Cleared after both outcomes, so another join may start.
        isSubmitting.value = false
    }
}
