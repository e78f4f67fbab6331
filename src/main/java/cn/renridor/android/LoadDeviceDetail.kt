/*
 * Fetches a device's state for a user and passes it, with the caller's Compose state holders, to
 * applyDeviceDetail, which updates them. A failure stores its message in error, and success clears
 * it. busy is reset however the call ends.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import org.json.JSONObject

private suspend fun loadDeviceDetail(
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
    stand: Boolean,
    subpath: String,
    page: String,
    state: MutableState<JSONObject>,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    error: MutableState<String?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    busy: MutableState<Boolean>,
) {
    try {
        val nextState = api.deviceRequest(path, user.id)
        applyDeviceDetail(
            stand,
            subpath,
            path,
            page,
            user,
            api,
            state,
            lastStandSnapshot,
            dirty,
            carePending,
            error,
            feedingHistory,
            pendingFeedingConfig,
            config,
            nextState,
        )
        // Cleared only after applyDeviceDetail returns without throwing, so a failure while
        // applying still leaves a message.
        error.value = null
    } catch (exception: Exception) {
        // Rethrown so coroutine cancellation stops the caller instead of showing up as an error
        // message.
        if (exception is CancellationException) throw exception
        error.value = exception.message
    } finally {
        busy.value = false
    }
}
