/*
 * Owns all team-page state as remembered holders and passes the holders themselves to helper items
 * and functions. Their writes then recompose this list. A one-time effect loads the teams and the
 * current team's details into these holders. The members card and the migration item appear only
 * while there is a current team ID. Role and group edits go through a local function that allows
 * one request at a time.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Team collaboration: the user's teams (a tap switches to one), the current team's members with
 * their roles and groups, moving personal data into it, and the join and create forms. Every
 * state is owned here and handed to the items as holders.
 */
@Composable
internal fun TeamCollaborationScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onUserChanged: (AppUser) -> Unit, onBack: () -> Unit) {
    // This scope belongs to the composition, so its coroutines are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    val teams = remember { mutableStateOf<List<TeamSummary>>(emptyList()) }
    // isLoading starts as true because the first load begins as soon as the screen is composed.
    val isLoading = remember { mutableStateOf(true) }
    val isSubmitting = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val inviteCode = remember { mutableStateOf("") }
    val teamName = remember { mutableStateOf("") }
    val teamDescription = remember { mutableStateOf("") }
    val currentMemberTeamName = remember { mutableStateOf("") }
    val currentMemberTeamID = remember { mutableStateOf<Int?>(null) }
    val currentTeamRole = remember { mutableStateOf<String?>(null) }
    val canManageCurrentTeam = remember { mutableStateOf(false) }
    val editTeamName = remember { mutableStateOf("") }
    val editTeamDescription = remember { mutableStateOf("") }
    val currentTeamMembers = remember { mutableStateOf<List<TeamMemberOption>>(emptyList()) }
    val currentTeamGroups = remember { mutableStateOf<List<TeamGroupOption>>(emptyList()) }
    val memberMessage = remember { mutableStateOf<String?>(null) }
    val editingGroupID = remember { mutableStateOf<Int?>(null) }
    val dissolveConfirmText = remember { mutableStateOf("") }
    val migrationBusy = remember { mutableStateOf(false) }
    val migrationPreview = remember { mutableStateOf<JSONObject?>(null) }
    val migrationCandidates = remember { mutableStateOf<List<Pair<Int, String>>>(emptyList()) }
    val migrationSelection = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val showPersonalMigration = remember { mutableStateOf(false) }
    val memberBusy = remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once per entry into composition. A later change to currentUser
    // alone does not reload the teams.
    LaunchedEffect(Unit) {
        teamCollaborationScreenLoadTeams(
            apiClient, currentUser, message, isLoading, teams, currentMemberTeamName, currentMemberTeamID, currentTeamRole,
            canManageCurrentTeam, editTeamName, editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage,
            editingGroupID, dissolveConfirmText,
        )
    }
    // Only one update may run at a time: while memberBusy is set, further calls return at once.
    // Callers change either the role or the group and pass null for the other.
    fun updateMember(member: TeamMemberOption, teamId: Int, role: String?, groupId: Int?) {
        if (memberBusy.value) return
        memberBusy.value = true
        scope.launch {
            // On success, the member list returned by the server replaces the current list as a
            // whole.
            loadResult { apiClient.updateTeamMember(teamId, member.id, role, groupId, CompatibilityHeaders.from(currentUser)) }
                .onSuccess { currentTeamMembers.value = it; memberMessage.value = "已更新${member.displayName}" }
                .onFailure { memberMessage.value = "修改失败：${it.message ?: "请稍后重试"}" }
            // The busy flag is cleared after either outcome, so the member controls become usable
            // again.
            memberBusy.value = false
        }
    }
    LazyColumn(
        Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { TeamCollaborationHeaderContent(onBack) }
        // A null or blank message adds no item at all.
        if (!message.value.isNullOrBlank()) item { TeamCollaborationMessageItem(message).invoke(this) }
        item {
            // A new item object is built on every recomposition. It holds only holders, so nothing
            // is lost when it is rebuilt.
            TeamCollaborationOverviewItem(
                teams, isLoading, scope, apiClient, currentUser, onUserChanged, isSubmitting, migrationBusy, migrationPreview,
                migrationCandidates, migrationSelection, message, currentMemberTeamName, currentMemberTeamID, currentTeamRole,
                canManageCurrentTeam, editTeamName, editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage,
                editingGroupID, dissolveConfirmText,
            ).invoke(this)
        }
        // teamId is read from state at composition, so the callbacks below keep the team that was
        // current when they were built.
        currentMemberTeamID.value?.let { teamId ->
            item {
                GlassCard(Modifier.padding(horizontal = 16.dp), 16.dp) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        SectionTitle("团队成员", "${currentMemberTeamName.value} · 共${currentTeamMembers.value.size}人")
                        memberMessage.value?.let {
                            // The color depends on whether the text contains "失败", which the
                            // failure branch of updateMember writes.
                            Text(it, color = if (it.contains("失败")) PkTheme.sick else PkTheme.primaryGreen, fontSize = 13.sp)
                        }
                        currentTeamMembers.value.forEach { member ->
                            TeamMemberRow(
                                member, currentTeamGroups.value, canManageCurrentTeam.value && member.userID != currentUser.id, memberBusy.value,
                                { role -> updateMember(member, teamId, role, null) },
                                { groupId -> updateMember(member, teamId, null, groupId) },
                            )
                        }
                    }
                }
            }
            item {
                // showPersonalMigration switches between the intro and the full panel. Both
                // receive the holder so either can flip it.
                if (showPersonalMigration.value) {
                    TeamPersonalMigrationPanel(
                        scope, apiClient, currentUser, onUserChanged, teamId, currentMemberTeamName.value, migrationBusy,
                        migrationPreview, migrationCandidates, migrationSelection, message, showPersonalMigration,
                    )
                } else {
                    TeamPersonalMigrationIntroItem(migrationPreview, migrationCandidates, migrationSelection, message, showPersonalMigration).invoke(this)
                }
            }
        }
        item {
            // with makes the item the receiver, so Item() is called on it.
            with(
                TeamJoinItem(
                    scope, apiClient, currentUser, onUserChanged, inviteCode, isSubmitting, message, isLoading, teams,
                    currentMemberTeamName, currentMemberTeamID, currentTeamRole, canManageCurrentTeam, editTeamName,
                    editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage, editingGroupID, dissolveConfirmText,
                ),
            ) { Item() }
        }
        item {
            with(
                TeamCreateItem(
                    scope, apiClient, currentUser, onUserChanged, teamName, teamDescription, isSubmitting, message, isLoading, teams,
                    currentMemberTeamName, currentMemberTeamID, currentTeamRole, canManageCurrentTeam, editTeamName,
                    editTeamDescription, currentTeamMembers, currentTeamGroups, memberMessage, editingGroupID, dissolveConfirmText,
                ),
            ) { Item() }
        }
    }
}
