/*
 * Wraps the team migration section in a GlassCard so it can be placed as one item of a lazy list.
 * It holds no state of its own: every MutableState it receives is handed straight to
 * TeamCollaborationMigrationBody, so the caller that owns those states sees every change the body
 * makes.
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

class TeamCollaborationItemContent(
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val currentUser: AppUser,
    private val migrationBusy: MutableState<Boolean>,
    private val currentMemberTeamId: MutableState<Int?>,
    private val migrationPreview: MutableState<JSONObject?>,
    private val migrationCandidates: MutableState<List<Pair<Int, String>>>,
    private val migrationSelection: MutableState<Set<Int>>,
    private val message: MutableState<String>,
    private val confirmMigration: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        GlassCard(
            Modifier.padding(horizontal = 16.dp),
            16.dp,
        ) {
            // A new body is built on every recomposition, which loses nothing because the body
            // keeps only references to the caller's states.
            TeamCollaborationMigrationBody(
                scope, apiClient, currentUser, migrationBusy, currentMemberTeamId, migrationPreview,
                migrationCandidates, migrationSelection, message, confirmMigration
            )()
        }
    }
}
