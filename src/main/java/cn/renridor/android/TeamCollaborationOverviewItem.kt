/*
 * Renders the team collaboration section as one padded, rounded card inside a lazy list. The class
 * keeps every MutableState the section needs and forwards all of them to
 * TeamCollaborationColumnContent. That includes the team list, loading flag, migration preview and
 * selection, member and group lists, and the editing and dissolve-confirmation fields. The state
 * is owned by whoever builds this object, and the card's content works directly on those shared
 * holders.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Keeps no state of its own. Each constructor value is a shared holder, so a write made inside the
 * card reaches every other reader of the same object, and a write made elsewhere redraws this
 * card's content.
 */
internal class TeamCollaborationOverviewItem(
    private val teams: MutableState<List<TeamSummary>>,
    private val isLoading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val onUserChanged: (AppUser) -> Unit,
    private val isSubmitting: MutableState<Boolean>,
    private val migrationBusy: MutableState<Boolean>,
    private val migrationPreview: MutableState<JSONObject?>,
    private val migrationCandidates: MutableState<List<Pair<Int, String>>>,
    private val migrationSelection: MutableState<Set<Int>>,
    private val message: MutableState<String?>,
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
     * Draws the card and hands all content to the column. It reads no state value itself, so a
     * change to a value recomposes the inner content rather than this wrapper.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The 16 dp horizontal padding and 16 dp corner radius match the other team cards, such as
        // the personal migration intro card.
        GlassCard(
            modifier = Modifier.padding(horizontal = 16.dp),
            cornerRadius = 16.dp
        ) {
            // The same MutableState objects are handed over, not their current values.
            TeamCollaborationColumnContent(
                teams,
                isLoading,
                scope,
                apiClient,
                currentUser,
                onUserChanged,
                isSubmitting,
                migrationBusy,
                migrationPreview,
                migrationCandidates,
                migrationSelection,
                message,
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
}
