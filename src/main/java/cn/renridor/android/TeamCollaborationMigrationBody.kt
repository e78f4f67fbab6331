/*
 * Lets a team member preview moving personal parrots and their linked history into the current
 * team, choose which ones to include, and request confirmation. The composable reads shared
 * MutableState owned by the caller, and the companion functions write that state from coroutines
 * launched in the given scope. The flow runs in order: loadMigrationPreview fetches candidates and
 * preselects all of them, toggleCandidate edits the selection and drops any preview,
 * checkSelectedMigration fetches a preview for the chosen ids, and only a preview for the current
 * team shows the confirm button. migrationBusy disables the controls while a request runs.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class TeamCollaborationMigrationBody(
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
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SectionTitle("个人数据迁入团队", "")
            Text(text = "预览我的个人鹦鹉及关联历史，确认后迁入当前团队。")
            PrimaryButton(
                text = "查看可迁移数据",
                enabled = !migrationBusy.value,
                onClick = {
                    loadMigrationPreview(
                        scope,
                        currentMemberTeamId,
                        migrationBusy,
                        migrationPreview,
                        apiClient,
                        migrationCandidates,
                        migrationSelection,
                        message
                    )
                },
            )
            // One checkbox row per candidate; a row is checked when its id is in
            // migrationSelection, so the checkbox mirrors the shared set rather than keeping state
            // of its own.
            for (candidate in migrationCandidates.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val selected = candidate.first in migrationSelection.value
                    Checkbox(
                        checked = selected,
                        onCheckedChange = { checked: Boolean ->
                            toggleCandidate(
                                candidate,
                                migrationSelection,
                                migrationPreview,
                                checked
                            )
                        },
                        enabled = !migrationBusy.value,
                    )
                    Text(text = candidate.second)
                }
            }
            // The check button appears only once candidates are loaded and stays disabled while
            // the selection is empty.
            if (migrationCandidates.value.isNotEmpty()) {
                PrimaryButton(
                    text = "核对所选数据",
                    enabled = !migrationBusy.value && migrationSelection.value.isNotEmpty(),
                    onClick = {
                        checkSelectedMigration(
                            scope,
                            currentMemberTeamId,
                            migrationBusy,
                            migrationPreview,
                            apiClient,
                            migrationSelection,
                            message
                        )
                    },
                )
            }
            // Only a preview made for the team the member is currently in is shown.
            val preview =
                migrationPreview.value?.takeIf { it.optInt("team_id") == currentMemberTeamId.value }
            // optInt reads a missing team_id as 0, so such a preview stays hidden unless the
            // current team id is also 0.
            if (preview != null) {
                Text(
                    text = preview.optString("summary"),
                    fontSize = 13.sp,
                )
                // optBoolean yields false when can_migrate is missing, so the button stays
                // disabled unless the response allows it; clicking only raises the shared
                // confirmMigration flag for whoever observes it.
                PrimaryButton(
                    text = "确认迁入团队",
                    enabled = !migrationBusy.value && preview.optBoolean("can_migrate"),
                    onClick = {
                        confirmMigration.value = true
                    },
                )
            }
        }
    }

    companion object {
        private fun loadMigrationPreview(
            scope: CoroutineScope,
            currentMemberTeamId: MutableState<Int?>,
            migrationBusy: MutableState<Boolean>,
            migrationPreview: MutableState<JSONObject?>,
            apiClient: RenriDorApiClient,
            migrationCandidates: MutableState<List<Pair<Int, String>>>,
            migrationSelection: MutableState<Set<Int>>,
            message: MutableState<String>,
        ) {
            // With no current team nothing is sent and the click has no visible effect.
            val teamId: Int? = currentMemberTeamId.value
            if (teamId != null) {
                scope.launch {
                    migrationBusy.value = true
                    try {
                        // The empty id array names no parrots; the choices come back in the
                        // response's average_candidates field.
                        val preview: JSONObject =
                            apiClient.previewIndividualMigrationToTeam(org.json.JSONArray(), teamId)
                        migrationPreview.value = preview
                        val candidates: org.json.JSONArray =
                            preview.optJSONArray("average_candidates") ?: org.json.JSONArray()
                        // Missing entries or ids read as 0 and are dropped: for
                        // [{id:5,name:"A"},{name:"B"}] the pairs are (5,"A") and (0,"B"), and only
                        // (5,"A") remains. A missing name becomes an empty label.
                        val list = MutableList(candidates.length()) { index ->
                            Pair<Int, String>(
                                candidates.optJSONObject(index)?.optInt("id") ?: 0,
                                candidates.optJSONObject(index)?.optString("name")
                                    .orEmpty()
                            )
                        }.filter { it.first > 0 }
                        migrationCandidates.value = list
                        // Every loaded candidate starts selected, so checking right away covers
                        // all of them.
                        migrationSelection.value = list.map { it.first }.toSet()
                        message.value = preview.optString("summary")
                    } catch (error: Exception) {
                        // On failure all three states are cleared so no candidates or preview from
                        // an earlier load stay on screen.
                        migrationPreview.value = null
                        migrationCandidates.value = emptyList()
                        migrationSelection.value = emptySet()
                        // localizedMessage can be null, hence the fallback text.
                        message.value = error.localizedMessage ?: "暂时无法生成迁移预览。"
                    } finally {
                        // Reset in finally so the controls come back after both success and
                        // failure.
                        migrationBusy.value = false
                    }
                }
            }
        }

        private fun toggleCandidate(
            candidate: Pair<Int, String>,
            migrationSelection: MutableState<Set<Int>>,
            migrationPreview: MutableState<JSONObject?>,
            checked: Boolean,
        ) {
            // A new set is assigned rather than mutated so Compose sees the change; adding an id
            // already present or removing an absent one leaves the contents as they were.
            migrationSelection.value =
                if (checked) migrationSelection.value + candidate.first else migrationSelection.value - candidate.first
            // Any change to the selection discards the preview, because it described the old
            // selection; the confirm button disappears until the user checks again.
            migrationPreview.value = null
        }

        private fun checkSelectedMigration(
            scope: CoroutineScope,
            currentMemberTeamId: MutableState<Int?>,
            migrationBusy: MutableState<Boolean>,
            migrationPreview: MutableState<JSONObject?>,
            apiClient: RenriDorApiClient,
            migrationSelection: MutableState<Set<Int>>,
            message: MutableState<String>,
        ) {
            val teamId: Int? = currentMemberTeamId.value
            if (teamId != null) {
                scope.launch {
                    migrationBusy.value = true
                    try {
                        // The selected ids go out as a JSON array in the set's iteration order, so
                        // a selection {3, 7} becomes [3,7].
                        val selectedIds = org.json.JSONArray(migrationSelection.value.toList())
                        val preview: JSONObject =
                            apiClient.previewIndividualMigrationToTeam(selectedIds, teamId)
                        migrationPreview.value = preview
                        message.value = preview.optString("summary")
                    } catch (error: Exception) {
                        // Unlike a failed load, this keeps the candidates and selection so the
                        // user can retry without reloading.
                        migrationPreview.value = null
                        message.value = error.localizedMessage ?: "暂时无法生成迁移预览。"
                    } finally {
                        migrationBusy.value = false
                    }
                }
            }
        }
    }
}
