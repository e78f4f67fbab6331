/*
 * Polls the device detail endpoint while the coroutine scope is active and writes each response
 * into shared Compose state through applyDeviceDetail. Each pass records the serial counter first,
 * so a response is applied only if no newer refresh was requested meanwhile. Failures other than
 * cancellation set flags and the error message instead of ending the loop. The wait before the
 * next pass depends on the current page, the stream connection and any pending stand restore, and
 * the "information" page is fetched only once.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

@Suppress("CyclomaticComplexity", "LongMethod")
internal suspend fun CoroutineScope.deviceDetailRefreshLoop(
    stand: Boolean,
    page: String,
    user: AppUser,
    id: Int,
    api: RenriDorApiClient,
    subpath: String,
    path: String,
    serial: MutableIntState,
    standCloudUnavailable: MutableState<Boolean>,
    standAccessDenied: MutableState<Boolean>,
    state: MutableState<JSONObject>,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    error: MutableState<String?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    currentPage: State<String>,
    currentStreamConnected: State<Boolean>
) {
    while (isActive) {
        // Captured before the request: if serial moves from 3 to 4 while the request runs, this
        // pass's body is dropped.
        val refreshSerial = serial.intValue
        var pendingRestore: Deferred<*>? = null
        try {
            if (stand && page == "overview") {
                // The key has the form "userId:deviceId", for example "7:42".
                pendingRestore = ScalePageRewards.pendingRestore("${user.id}:$id")
            }
            val body = api.deviceRequest(subpath, user.id)
            // Cleared on any successful response, even one later discarded as stale.
            standCloudUnavailable.value = false
            standAccessDenied.value = false
            // Results are only applied while no newer refresh has been requested.
            if (refreshSerial == serial.intValue) {
                applyDeviceDetail(
                    stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending,
                    error, feedingHistory, pendingFeedingConfig, config, body
                )
            }
            if (pendingRestore != null) {
                // Fetches again once the restore finishes, re-checking activity and serial because
                // the await can take long.
                pendingRestore.await()
                if (isActive && refreshSerial == serial.intValue) {
                    val restoredBody = api.deviceRequest(subpath, user.id)
                    applyDeviceDetail(
                        stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending,
                        error, feedingHistory, pendingFeedingConfig, config, restoredBody
                    )
                }
            }
            // Cleared only if the whole pass succeeded, including the second fetch.
            error.value = null
        } catch (exception: Exception) {
            // Rethrown so that cancelling the scope ends the loop instead of being shown as an
            // error.
            if (exception is CancellationException) throw exception
            if (exception is IOException) standCloudUnavailable.value = true
            // Wipes the cached snapshot and displayed state so no earlier data stays visible after
            // access is denied.
            if (exception is RecordAccessDenied) {
                standAccessDenied.value = true
                lastStandSnapshot.value = null
                StandPageSnapshots.remove(user.id, path)
                state.value = JSONObject()
                config.value = JSONObject()
                feedingHistory.value = JSONObject()
            }
            error.value = exception.message
        }
        // The information page gets a single fetch and no polling.
        if (page == "information") break
        val standRewardRestoring = stand && currentPage.value == "overview" &&
            (ScalePageRewards.pendingRestore("${user.id}:$id") != null ||
                state.value.optJSONObject("reported")?.optBoolean("bluetoothWeighing") == true)
        // The first matching branch wins, so a connected stream on "updates" still waits 2000 ms,
        // not 30000.
        val refreshDelay = when {
            standRewardRestoring -> 1_000L
            currentPage.value == "feeding" && feedingNeedsFastRefresh(state.value) -> 1_000L
            currentPage.value == "updates" -> 2_000L
            currentStreamConnected.value -> 30_000L
            else -> 5_000L
        }
        // Throws if the scope is cancelled during the wait, which ends the loop.
        delay(refreshDelay)
    }
}
