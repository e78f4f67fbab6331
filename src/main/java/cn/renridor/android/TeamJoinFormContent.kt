/*
 * Renders the invite-code join form: a text field that stores the code in upper case and a button
 * that starts joinTeam. The class forwards the shared MutableState holders it was built with, so
 * joinTeam receives the submitting flag, message, team list and current-team fields that other
 * team views also read. The button stays disabled while a submission is running or while the code
 * is blank.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Every MutableState here is shared with the caller. The form reads inviteCode and isSubmitting
 * directly and passes the rest through unchanged.
 */
internal class TeamJoinFormContent(
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val onUserChanged: (AppUser) -> Unit,
    private val inviteCode: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val teams: MutableState<List<TeamSummary>>,
    private val currentMemberTeamName: MutableState<String>,
    private val currentMemberTeamID: MutableState<Int?>,
    private val currentTeamRole: MutableState<String?>,
    private val canManageCurrentTeam: MutableState<Boolean>,
    private val editTeamName: MutableState<String>,
    private val editTeamDescription: MutableState<String>,
    private val currentTeamMembers: MutableState<List<TeamMemberOption>>,
    private val currentTeamGroups: MutableState<List<TeamGroupOption>>,
    private val memberMessage: MutableState<String?>,
    private val editingGroupID: MutableState<Int?>,
    private val dissolveConfirmText: MutableState<String>
) {
    /**
     * Reading inviteCode and isSubmitting here makes the form recompose whenever either value
     * changes.
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SectionTitle(title = "加入团队", subtitle = "")
            // Input is upper-cased with Locale.ROOT so the result does not depend on the device
            // language; typed "ab1c" is stored as "AB1C". The handler is remembered without keys
            // because it only writes to the inviteCode holder.
            TeamTextInput(
                label = "输入邀请码",
                placeholder = "输入邀请码",
                value = inviteCode.value,
                onValueChange = remember {
                    { nextValue: String ->
                        inviteCode.value = nextValue.uppercase(Locale.ROOT)
                    }
                }
            )
            // Whitespace-only input counts as empty: "  " trims to length 0 and disables the
            // button. The isSubmitting check blocks a second tap while a join is running.
            val enabled = inviteCode.value.trim().length > 0 && !isSubmitting.value
            PrimaryButton(
                text = "加入团队",
                enabled = enabled,
                onClick = remember(scope, apiClient, currentUser, onUserChanged) {
                    {
                        // The click lambda is rebuilt only when the scope, client, user or
                        // callback changes. The state holders are passed as objects, not as
                        // snapshot values, so the remembered lambda never carries a stale code
                        // string.
                        joinTeam(
                            scope,
                            inviteCode,
                            isSubmitting,
                            message,
                            apiClient,
                            currentUser,
                            onUserChanged,
                            isLoading,
                            teams,
                            currentMemberTeamName,
                            currentMemberTeamID,
                            currentTeamRole,
                            canManageCurrentTeam,
                            editTeamName,
                            editTeamDescription,
                            currentTeamMembers,
                            currentTeamGroups,
                            memberMessage,
                            editingGroupID,
                            dissolveConfirmText
                        )
                    }
                }
            )
        }
    }
}
