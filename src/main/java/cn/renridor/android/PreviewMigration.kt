/*
 * Loads a personal-data migration preview for one team and pushes the result into Compose state
 * that a preview panel observes. The first request covers every parrot; if some are archived,
 * deleted or inactive, a second request is limited to the remaining ids. The chosen preview then
 * rebuilds the candidate id-to-name list and selects every candidate. The busy flag brackets the
 * whole call, and failures other than cancellation become a user message.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetch a migration preview for [teamId] and update all state that the
 * preview panel observes.
 */
internal suspend fun previewMigration(
        busy: MutableState<Boolean>,
        preview: MutableState<JSONObject?>,
        apiClient: RenriDorApiClient,
        teamId: Int,
        currentUser: AppUser,
        candidates: MutableState<List<Pair<Int, String>>>,
        selection: MutableState<Set<Int>>,
        message: MutableState<String?>
) {
        busy.value = true
        // Cleared before fetching so the panel does not keep showing an earlier team's preview.
        preview.value = null
        runCatching {
                val baseline = apiClient.previewPersonalDataMigration(
                        teamId = teamId,
                        headers = CompatibilityHeaders.from(currentUser)
                )
                val allParrots = baseline.getJSONArray("parrots")
                // A parrot stays only if archived and is_deleted are false or absent and is_active
                // is true or absent; for example, 5 parrots with 2 archived leave 3 ids.
                val activeParrots = (0 until allParrots.length())
                        .map { allParrots.getJSONObject(it) }
                        .filter { parrot ->
                                !parrot.optBoolean("archived") &&
                                        !parrot.optBoolean("is_deleted") &&
                                        parrot.optBoolean("is_active", true)
                        }
                // Re-request the preview limited to active parrots when some were filtered out.
                when {
                        activeParrots.size == allParrots.length() -> baseline
                        // When nothing is active, no second request is made; a local empty preview
                        // with can_migrate false is used instead.
                        activeParrots.isEmpty() -> JSONObject()
                                .put("team_id", teamId)
                                .put("parrots", JSONArray())
                                .put("can_migrate", false)
                        else -> apiClient.previewPersonalDataMigration(
                                teamId = teamId,
                                headers = CompatibilityHeaders.from(currentUser),
                                selectedPetIds = activeParrots.map { it.getInt("id") }
                        )
                }
        }
                .onSuccess { result ->
                        preview.value = result
                        val parrots = result.getJSONArray("parrots")
                        val list = (0 until parrots.length()).map { i ->
                                val row = parrots.getJSONObject(i)
                                // Names of parrots flagged archived in the returned preview get a
                                // marker suffix.
                                row.getInt("id") to (
                                        row.getString("name") +
                                                if (row.optBoolean("archived")) "（已归档）" else ""
                                        )
                        }
                        candidates.value = list
                        // Every candidate starts selected, replacing any earlier selection.
                        selection.value = candidates.value.map { it.first }.toSet()
                }
                .onFailure { if (it !is CancellationException) message.value = "预览失败：${it.message}" }
        // Also reached after a failure or a cancellation, since runCatching absorbs the error.
        busy.value = false
}
