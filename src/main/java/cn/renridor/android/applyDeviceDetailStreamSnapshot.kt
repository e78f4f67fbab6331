package cn.renridor.android

import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Takes a snapshot the stream sent for the page's path (streamSubpath), as an answer of that path. */
internal fun applyDeviceDetailStreamSnapshot(
    stand: Boolean,
    streamSubpath: String,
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
    snapshot: JSONObject,
) = applyDeviceDetail(
    stand, streamSubpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
    feedingHistory, pendingFeedingConfig, config, snapshot,
)
