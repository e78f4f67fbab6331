/*
 * Helpers for a device voice-reminder settings screen whose form lives in Compose MutableState
 * fields. save checks the form, sends the edited config to the server with the loaded revision,
 * and passes the reply to accept, which resets every field from it. The loading, saving, recording
 * and playing flags gate the actions. startRequest runs a caller-supplied request, and
 * cancelRecording discards an unfinished recording.
 */
package cn.renridor.android

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

// Validates the form and sends the changed config; if the save can't be confirmed,
// the server copy is reloaded, falling back to the last known config.
private fun save(
    scope: CoroutineScope, enabled: MutableState<Boolean>, value: MutableState<JSONObject?>, loading: MutableState<Boolean>, saving: MutableState<Boolean>, recording: MutableState<Boolean>, playing: MutableState<Boolean>,
    interval: MutableState<String>, error: MutableState<String>, times: MutableState<List<String>>, daily: MutableState<Boolean>, volume: MutableState<String>, repeatCount: MutableState<Int>, clip: MutableState<String>, repeatGapSeconds: MutableState<Int>,
    client: RenriDorApiClient, path: String, user: AppUser, cacheKey: String, intervalPresets: List<Int>, previewStatus: MutableState<String>, customInterval: MutableState<Boolean>,
    pendingRepeatCount: MutableState<Int?>, enabledValue: Boolean
) {
    // With no config loaded there is no revision to send, so it returns without a message.
    value.value ?: return
    if (loading.value || saving.value || recording.value || playing.value) return
    // This is set before validation, so the toggle keeps its new state even if the checks below
    // stop the save.
    enabled.value = enabledValue
    // For example, "0", "1441" or "abc" fails. The parsed number is only checked here and is not
    // kept.
    interval.value.toIntOrNull()?.takeIf { it in 1..1440 } ?: run { error.value = "提醒间隔请输入 1–1440 分钟"; return }
    // An empty list, nine entries, or two equal times such as "08:00" twice are all rejected.
    if (times.value.size !in 1..8 || times.value.distinct().size != times.value.size) { error.value = "每天可选择 1–8 个不重复的提醒时间"; return }
    // An unchanged form sends nothing and shows no error.
    if (!isDirty(value, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds)) return
    val candidate = buildCandidate(enabled, daily, interval, volume, repeatCount, times, clip, value, repeatGapSeconds, enabledValue)
    saving.value = true; error.value = ""
    // saving stays true until the finally block runs, which blocks a second save meanwhile.
    scope.launch {
        // Both catch blocks rethrow cancellation, so a cancelled scope is not shown as a failed
        // save.
        try {
            val latest = client.deviceRequest(path, user.id, "PUT", JSONObject().put("revision", value.value!!.getInt("revision")).put("config", candidate))
            accept(cacheKey, intervalPresets, value, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount, latest, false)
            pendingRepeatCount.value = null
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            pendingRepeatCount.value = null; error.value = e.message ?: "保存未确认"
            try {
                // The server copy replaces the local edits.
                accept(cacheKey, intervalPresets, value, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount, client.deviceRequest(path, user.id))
            } catch (refreshError: CancellationException) { throw refreshError } catch (_: Exception) {
                // If the refresh also fails, the form is reset to the last loaded config.
                value.value?.let { accept(cacheKey, intervalPresets, value, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount, it) }
                error.value = "修改尚未确认，请检查网络后重新进入此页"
            }
        } finally { saving.value = false }
    }
}

// Click handler: runs [request] unless one is already running or no config is loaded yet.
private fun startRequest(
    scope: CoroutineScope, loading: MutableState<Boolean>, value: MutableState<JSONObject?>,
    error: MutableState<String>, previewStatus: MutableState<String>,
    request: suspend CoroutineScope.() -> Unit,
) {
    if (!loading.value && value.value != null) {
        // startRequest never clears loading, so request must.
        loading.value = true; error.value = ""; previewStatus.value = ""
        scope.launch(block = request)
    }
}

fun cancelRecording(
    job: MutableState<Job?>, recorder: MutableState<MediaRecorder?>,
    recording: MutableState<Boolean>, file: MutableState<File?>,
) {
    job.value?.cancel(); job.value = null
    val active = recorder.value; recorder.value = null
    active?.let {
        // MediaRecorder.stop throws if nothing was captured yet, which is ignored here.
        try { it.stop() } catch (_: Exception) {}
    }
    active?.release()
    // The partial recording file is deleted.
    recording.value = false; file.value?.delete(); file.value = null
}
