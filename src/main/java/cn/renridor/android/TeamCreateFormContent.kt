/*
 * Builds the create-team section: two text inputs bound to caller-owned holders, and a button. The
 * button hands every shared holder to teamCollaborationScreenCreateTeam, which does the creation
 * and updates the screen state. The button is enabled only while the trimmed name is non-empty and
 * no submission is running. Content uses remember, so it must be called from composition, and its
 * remembered lambdas are tied to the call site rather than to this object.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * Create-team form with a name field, an optional description field and a submit button. All
 * entered text lives in caller-owned MutableState, so it survives this object being rebuilt on
 * recomposition.
 */
internal class TeamCreateFormContent(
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
    // The object is rebuilt on each recomposition, but remember inside Content keys on the call
    // position. A new object at the same position therefore reuses the lambdas remembered earlier.
    @Composable
    fun Content() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionTitle("创建团队", "")
            // The change callback is remembered so the same lambda instance is passed on every
            // recomposition, not a new one each time the text changes.
            TeamTextInput("团队名称", "团队名称", teamName.value, remember { { teamName.value = it } })
            TeamTextInput("团队描述，可选", "团队描述，可选", teamDescription.value, remember { { teamDescription.value = it } })
            // Example: a name of only spaces trims to empty, so the button stays disabled. A
            // submission in progress also disables it, which blocks double taps.
            PrimaryButton(
                text = "创建团队",
                enabled = teamName.value.trim().isNotEmpty() && !isSubmitting.value,
                onClick = remember(scope, apiClient, currentUser, onUserChanged) {
                    {
                        // The function receives the holders, not their values. It therefore works
                        // with the form text and screen state as they are when the button is
                        // clicked, not as they were when this lambda was built.
                        teamCollaborationScreenCreateTeam(
                            scope = scope,
                            apiClient = apiClient,
                            currentUser = currentUser,
                            teamName = teamName,
                            teamDescription = teamDescription,
                            isSubmitting = isSubmitting,
                            message = message,
                            onUserChanged = onUserChanged,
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
                        )
                    }
                },
            )
        }
    }
}
