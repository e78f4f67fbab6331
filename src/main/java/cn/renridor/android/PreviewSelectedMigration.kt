package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetch a migration preview whose scope is limited to the user's
 * currently-selected candidate parrots. Differs from [previewMigration] in
 * that it does NOT rebuild the candidate list; it simply refreshes the
 * preview payload.
 */
internal suspend fun previewSelectedMigration(
        busy: MutableState<Boolean>,
        preview: MutableState<JSONObject?>,
        apiClient: RenriDorApiClient,
        teamId: Int,
        currentUser: AppUser,
        selection: MutableState<Set<Int>>,
        message: MutableState<String?>
) {
        busy.value = true
        // Clearing first keeps the previous preview from standing in for the new selection.
        preview.value = null
        runCatching {
                // Sorting makes the same selection always send its ids in the same order.
                apiClient.previewPersonalDataMigration(
                        teamId = teamId,
                        headers = CompatibilityHeaders.from(currentUser),
                        selectedPetIds = selection.value.sorted()
                )
        }
                .onSuccess { preview.value = it }
                .onFailure { if (it !is CancellationException) message.value = "预览失败：${it.message}" }
        // Also reached after a failure or a cancellation, since runCatching absorbs the error.
        busy.value = false
}
