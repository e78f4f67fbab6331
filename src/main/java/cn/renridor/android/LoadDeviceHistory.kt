/*
 * Fetches one older page of device history before a timestamp and appends it to the shared
 * history. Results, errors and the busy flag are written only while the history context still
 * equals the one this call started with, so a stale request cannot overwrite state that belongs to
 * a newer context.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import org.json.JSONObject

internal suspend fun loadDeviceHistory(
    api: RenriDorApiClient,
    subpath: String,
    before: Long,
    user: AppUser,
    context: String,
    path: String,
    currentHistoryContext: State<String>,
    feedingHistory: MutableState<JSONObject>,
    state: MutableState<JSONObject>,
    historyError: MutableState<String?>,
    historyBusy: MutableState<Boolean>,
) {
    try {
        val response = api.deviceRequest("$subpath/history?before=$before", user.id) as JSONObject
        if (currentHistoryContext.value == context) {
            feedingHistory.value = FeedingHistory.append(feedingHistory.value, response)
        }
    } catch (error: Exception) {
        // Cancellation is rethrown so the coroutine ends as cancelled instead of showing an error.
        if (error is CancellationException) throw error
        if (currentHistoryContext.value == context) {
            // Lost access drops the cached page snapshot and empties both history and device
            // state.
            if (error is RecordAccessDenied) {
                StandPageSnapshots.remove(user.id, path)
                feedingHistory.value = JSONObject()
                state.value = JSONObject()
            }
            historyError.value = error.message
        }
    } finally {
        if (currentHistoryContext.value == context) historyBusy.value = false
    }
}
