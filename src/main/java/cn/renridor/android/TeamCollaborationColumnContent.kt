/*
 * Lists the user's teams and connects each row to switchTeam, passing along every piece of screen
 * state that the switch receives. The caller owns all the MutableState holders. This composable
 * reads only the team list and the loading, submitting and migration-busy flags, and hands the
 * rest through unchanged. Reading those values during composition makes the column recompose
 * whenever they change.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

@Composable
internal fun TeamCollaborationColumnContent(
    teamsState: MutableState<List<TeamSummary>>,
    isLoadingState: MutableState<Boolean>,
    scope: CoroutineScope,
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    onUserChanged: (AppUser) -> Unit,
    isSubmittingState: MutableState<Boolean>,
    migrationBusyState: MutableState<Boolean>,
    migrationPreviewState: MutableState<JSONObject?>,
    migrationCandidatesState: MutableState<List<Pair<Int, String>>>,
    migrationSelectionState: MutableState<Set<Int>>,
    messageState: MutableState<String?>,
    currentMemberTeamNameState: MutableState<String>,
    currentMemberTeamIdState: MutableState<Int?>,
    currentTeamRoleState: MutableState<String?>,
    canManageCurrentTeamState: MutableState<Boolean>,
    editTeamNameState: MutableState<String>,
    editTeamDescriptionState: MutableState<String>,
    currentTeamMembersState: MutableState<List<TeamMemberOption>>,
    currentTeamGroupsState: MutableState<List<TeamGroupOption>>,
    memberMessageState: MutableState<String?>,
    editingGroupIdState: MutableState<Int?>,
    dissolveConfirmTextState: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionTitle("我的团队", "")
        // An empty list shows a loading message while isLoadingState is true, and otherwise a hint
        // to create a team or join one by invite code.
        if (teamsState.value.isEmpty()) {
            Text(if (isLoadingState.value) "正在加载..." else "暂无团队，可以创建或通过邀请码加入", color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        } else {
            // Each team's click lambda is remembered with scope, apiClient, currentUser,
            // onUserChanged and the team as keys. A recomposition that leaves all five equal
            // reuses the same lambda, and a change to any one of them builds a new lambda.
            teamsState.value.forEach { team ->
                val switchTeamAction = remember(
                    scope,
                    apiClient,
                    currentUser,
                    onUserChanged,
                    team,
                ) {
                    {
                        // Arguments are passed by position, and several parameters share a type,
                        // such as the two MutableState<String> edit fields. Swapping two of them
                        // would still compile, so this order must follow switchTeam's parameter
                        // list exactly.
                        switchTeam(
                            scope,
                            migrationBusyState,
                            migrationPreviewState,
                            migrationCandidatesState,
                            migrationSelectionState,
                            isSubmittingState,
                            messageState,
                            apiClient,
                            currentUser,
                            onUserChanged,
                            isLoadingState,
                            teamsState,
                            currentMemberTeamNameState,
                            currentMemberTeamIdState,
                            currentTeamRoleState,
                            canManageCurrentTeamState,
                            editTeamNameState,
                            editTeamDescriptionState,
                            currentTeamMembersState,
                            currentTeamGroupsState,
                            memberMessageState,
                            editingGroupIdState,
                            dissolveConfirmTextState,
                            team,
                        )
                    }
                }
                // busy is true when either a submit or a migration is in progress. For example,
                // submitting=false and migrationBusy=true still marks every row busy.
                TeamSummaryRow(
                    team = team,
                    busy = isSubmittingState.value || migrationBusyState.value,
                    onClick = switchTeamAction,
                )
            }
        }
    }
}
