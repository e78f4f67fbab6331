/*
 * Fetches one device through the API client and passes the response to applyDeviceDetail, together
 * with every shared Compose state of the detail screen that it reads or writes. Callers must run
 * it from a coroutine, since run suspends on the request.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import org.json.JSONObject

// Reloads the device detail and clears the stored reward restore error once it succeeds.
internal class DeviceRefreshTask(
    private val api: RenriDorApiClient,
    private val path: String,
    private val user: AppUser,
    private val id: Int,
    private val stand: Boolean,
    private val subpath: String,
    private val page: String,
    private val state: MutableState<JSONObject>,
    private val lastStandSnapshot: MutableState<JSONObject?>,
    private val dirty: MutableState<Boolean>,
    private val carePending: MutableState<JSONObject?>,
    private val error: MutableState<String?>,
    private val feedingHistory: MutableState<JSONObject>,
    private val pendingFeedingConfig: MutableState<JSONObject?>,
    private val config: MutableState<JSONObject>,
) {
    suspend fun run() {
        try {
            applyDeviceDetail(
                stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty,
                carePending, error, feedingHistory, pendingFeedingConfig, config,
                api.deviceRequest(path, user.id),
            )
            // The key joins the user id and device id with a colon, so user 7 and device 12 give
            // "7:12"; it is removed only when both the request and applyDeviceDetail returned
            // without throwing.
            ScalePageRewards.restoreErrors.remove("${user.id}:$id")
        } catch (e: Exception) {
            // Cancellation is passed on; any other failure is shown as the error.
            if (e is CancellationException) throw e
            // A failure whose message is null sets the error state to null.
            error.value = e.message
        }
    }
}
