/*
 * Suspends through up to three requests: the team list, then the current team's members and groups
 * one after the other. A failed list fetch only sets message and leaves every other state as it
 * was; isLoading brackets all three requests.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

/**
 * Reads the user's teams and fills the current team's state from the one marked current: its
 * name, id, the user's role in it, its members and groups; the edits of the team start over.
 */
internal suspend fun teamCollaborationScreenLoadTeams(
    apiClient: RenriDorApiClient,
    user: AppUser,
    message: MutableState<String?>,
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
    val headers = CompatibilityHeaders.from(user)
    isLoading.value = true
    loadResult { apiClient.fetchTeams(headers) }
        .onSuccess { list ->
            teams.value = list
            // When no team is flagged current, every current-team field becomes empty or null and
            // no members or groups are requested.
            val current = list.firstOrNull { it.isCurrent == true }
            currentMemberTeamName.value = current?.name.orEmpty()
            currentMemberTeamID.value = current?.id
            currentTeamRole.value = current?.role
            // Only the roles "owner" and "admin" can manage; a null role or any other value
            // cannot.
            canManageCurrentTeam.value = current?.role == "owner" || current?.role == "admin"
            editTeamName.value = current?.name.orEmpty()
            editTeamDescription.value = current?.description.orEmpty()
            memberMessage.value = null
            editingGroupID.value = null
            dissolveConfirmText.value = ""
            // A failed members or groups fetch turns into an empty list through getOrNull and
            // never touches message.
            currentTeamMembers.value = current?.let { team -> loadResult { apiClient.fetchTeamMembers(team.id, headers) }.getOrNull() }.orEmpty()
            currentTeamGroups.value = current?.let { team -> loadResult { apiClient.fetchTeamGroups(team.id, headers) }.getOrNull() }.orEmpty()
        }
        .onFailure { message.value = "团队加载失败：${it.message ?: "请稍后重试"}" }
    isLoading.value = false
}

