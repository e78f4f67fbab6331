/*
 * Starts one auto-reward change in a coroutine kept in rewardJob. StandRewardRoute.change gets
 * three callbacks, a cloud read, a Bluetooth set and a cloud write, and returns the path that took
 * effect. A Cloud result's snapshot goes through applyDeviceDetail like any other detail load. Any
 * other result is recorded with ScalePageRewards.confirmLocal.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Turns the stand's auto reward on or off through StandRewardRoute: by the cloud when the stand
 * is online, else over Bluetooth. The intent shows on the switch until the change settles; a
 * cloud answer is applied, a Bluetooth one is confirmed locally under "userId:deviceId".
 */
internal fun deviceDetailChangeReward(
    user: AppUser,
    id: Int,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    rewardBusy: MutableState<Boolean>,
    rewardIntent: MutableState<Boolean?>,
    error: MutableState<String?>,
    state: MutableState<JSONObject>,
    api: RenriDorApiClient,
    path: String,
    rewardBluetooth: AndroidDeviceBluetooth,
    config: MutableState<JSONObject>,
    stand: Boolean,
    subpath: String,
    page: String,
    lastStandSnapshot: MutableState<JSONObject?>,
    dirty: MutableState<Boolean>,
    carePending: MutableState<JSONObject?>,
    feedingHistory: MutableState<JSONObject>,
    pendingFeedingConfig: MutableState<JSONObject?>,
    rewardError: MutableState<String?>,
    rewardJob: MutableState<Job?>,
    enabled: Boolean,
) {
    // Another detail action, or an earlier reward change still running, makes the tap a no-op, so
    // this call never starts a second change.
    if (busy.value || rewardBusy.value) return
    // The switch shows the requested value until the finally block resets the intent to null.
    rewardIntent.value = enabled
    rewardBusy.value = true
    // A previous reward failure is cleared so it does not sit beside the new attempt.
    rewardError.value = null
    // The job is stored in rewardJob so other code can reach it; cancellation still runs the
    // finally block.
    rewardJob.value = scope.launch {
        try {
            val result = StandRewardRoute.change(
                initial = state.value,
                target = enabled,
                read = { changeRewardResult(api, path, user) },
                local = { setRewardBluetooth(rewardBluetooth, enabled) },
                write = { body -> checkNotNull(putRewardState(api, path, user, body)) },
            )
            // Only a cloud answer carries a snapshot to apply; the other path is confirmed by key
            // and revision instead.
            if (result is StandRewardResult.Cloud) {
                applyDeviceDetail(
                    stand, subpath, path, page, user, api, state, lastStandSnapshot, dirty, carePending, error,
                    feedingHistory, pendingFeedingConfig, config, result.snapshot,
                )
            } else {
                // Key example: user 5 and stand 12 give "5:12". Metadata without "revision" passes
                // 0, which is optLong's default.
                ScalePageRewards.confirmLocal("${user.id}:$id", enabled, rewardBluetooth.metadata.optLong("revision"))
            }
        } catch (exception: Exception) {
            // Cancellation is rethrown, so the coroutine ends as cancelled rather than being shown
            // as an error.
            if (exception is CancellationException) throw exception
            // The failure shows both on the reward switch and in the page's general error line.
            rewardError.value = exception.message
            error.value = exception.message
        } finally {
            // Runs on success, failure and cancellation alike, so the switch falls back to the
            // state's value and a new change may start.
            rewardIntent.value = null
            rewardBusy.value = false
        }
    }
}
