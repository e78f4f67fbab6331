/*
 * Keeps a stand device's detail page updated from a live snapshot stream, writing each snapshot
 * into the Compose state holders the caller passes in. collectDeviceSnapshots owns the connection,
 * and this function only picks the channel and supplies callbacks. Every snapshot increments
 * serial before applyDeviceDetailStreamSnapshot merges it. A disconnect increments refresh so that
 * observers of that counter can react.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import okhttp3.OkHttpClient
import org.json.JSONObject

suspend fun runDeviceDetailStream(
    stand: Boolean,
    page: String,
    streamClient: OkHttpClient,
    api: RenriDorApiClient,
    subpath: String,
    user: AppUser,
    streamConnected: MutableState<Boolean>,
    serial: MutableIntState,
    path: String,
    state: MutableState<JSONObject>,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    error: MutableState<String?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    refresh: MutableIntState
) {
    // Only five tabs stream; other pages and non-stand devices return without connecting.
    if (!stand || page !in listOf("overview", "feeding", "weight", "updates", "settings")) return
    val streamUrl = api.deviceStreamUrl(subpath)
    // For example "weight" uses channel "auto-weight", while "overview", "updates" and "settings"
    // share "stand".
    val streamPage = when (page) {
        "feeding" -> "feeding"
        "weight" -> "auto-weight"
        else -> "stand"
    }
    // The token is passed as a lambda, so it is fetched for user.id only when
    // collectDeviceSnapshots invokes it.
    collectDeviceSnapshots(
        client = streamClient,
        url = streamUrl,
        channel = streamPage,
        credential = { api.deviceStreamToken(user.id) },
        onConnected = { connected ->
            streamConnected.value = connected
        },
        onSnapshot = { snapshot ->
            serial.intValue = serial.intValue + 1
            applyDeviceDetailStreamSnapshot(
                stand = stand,
                streamSubpath = subpath,
                path = path,
                page = page,
                user = user,
                api = api,
                state = state,
                lastStandSnapshot = lastStandSnapshot,
                dirty = dirty,
                carePending = carePending,
                error = error,
                feedingHistory = feedingHistory,
                pendingFeedingConfig = pendingFeedingConfig,
                config = config,
                snapshot = snapshot
            )
        },
        onDisconnected = { refresh.intValue = refresh.intValue + 1 }
    )
}
