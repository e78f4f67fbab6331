package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/**
 * Takes an answer of the detail page's own path into its state: a feeding snapshot merged with
 * the one held and its history, an auto-weight snapshot merged, or the stand's state (an accepted
 * save only moves revision and config). The stand's config replaces the edited one unless the edits
 * are unsaved; a care save awaiting retry ends once the stand reports it applied. Live snapshots
 * go to StandSettingsCache and the page snapshots.
 */
internal fun applyDeviceDetail(
    stand: Boolean,
    subpath: String,
    path: String,
    page: String,
    user: AppUser,
    api: RenriDorApiClient,
    state: MutableState<JSONObject>,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    error: MutableState<String?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    result: JSONObject,
) {
    val value = if (result.optBoolean("accepted")) result else JSONObject(result.toString()).put("_receivedAt", System.currentTimeMillis())
    when {
        !stand -> {
            state.value = value
            if (!dirty.value) config.value = value.optJSONObject("config") ?: JSONObject()
        }
        subpath.endsWith("/feeding") -> {
            val merged = mergeFeedingSnapshot(state.value, value)
            state.value = merged
            feedingHistory.value = FeedingHistory.snapshot(feedingHistory.value, merged)
            if (!dirty.value && pendingFeedingConfig.value == null) config.value = merged.optJSONObject("config") ?: JSONObject()
            StandPageSnapshots.save(api.deviceListScope(user), subpath, merged)
        }
        subpath.endsWith("/auto-weight") -> {
            state.value = mergeAutoWeightSnapshot(state.value, value)
            StandPageSnapshots.save(api.deviceListScope(user), subpath, state.value)
        }
        else -> {
            val merged = DeviceProtocol.mergeStandAcceptance(state.value, value)
            state.value = merged
            lastStandSnapshot.value = merged
            if (!dirty.value) config.value = JSONObject((merged.optJSONObject("config") ?: JSONObject()).toString())
            carePending.value?.let { if (standCareConfirmed(merged, it)) carePending.value = null }
            StandSettingsCache.save(user.id, path, merged)
        }
    }
}
