package cn.renridor.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends one request of the detail page (method and body to target) while the page shows busy.
 * The serial moves on before and after it, so refreshes in flight are dropped; onSuccess gets the
 * answer, then the page reloads. A feeding start keeps its request on the stand's Bluetooth client
 * until answered, so a page reopened after a lost answer retries the same request.
 */
internal fun deviceDetailAction(
    subpath: String,
    path: String,
    rewardBluetooth: AndroidDeviceBluetooth,
    stand: Boolean,
    page: String,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    state: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    config: MutableState<JSONObject>,
    pendingAutoWeight: MutableState<Boolean?>,
    submittingStop: MutableState<Boolean>,
    serial: MutableIntState,
    error: MutableState<String?>,
    api: RenriDorApiClient,
    user: AppUser,
    refresh: MutableIntState,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    pendingAutoUpdate: MutableState<Boolean?>,
    rewardJob: MutableState<Job?>,
    target: String,
    method: String = "POST",
    body: JSONObject = JSONObject(),
    onSuccess: (JSONObject) -> Unit = {},
) {
    busy.value = true
    error.value = null
    serial.intValue += 1
    val feedingStart = target == "$path/feeding/start" && body.has("requestKey")
    if (target == "$path/feeding/stop") submittingStop.value = true
    if (target == subpath && method == "PUT" && page == "feeding") pendingFeedingConfig.value = body.optJSONObject("config")
    if (target == subpath && method == "PUT" && page == "weight") pendingAutoWeight.value = body.optBoolean("enabled")
    if (feedingStart) rewardBluetooth.feedingIntent = body
    scope.launch {
        try {
            val result = api.deviceRequest(target, user.id, method, body)
            serial.intValue += 1
            if (feedingStart) rewardBluetooth.feedingIntent = null
            onSuccess(result)
            refresh.intValue += 1
        } catch (exception: Exception) {
            if (exception is CancellationException) throw exception
            error.value = exception.message?.takeIf { it.isNotBlank() } ?: "操作未完成，请重试"
        } finally {
            busy.value = false
            submittingStop.value = false
            pendingFeedingConfig.value = null
            pendingAutoWeight.value = null
            pendingAutoUpdate.value = null
        }
    }
}
