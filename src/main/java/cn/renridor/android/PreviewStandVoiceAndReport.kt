/*
 * Runs one stand voice preview from the current Compose state and writes the outcome back into
 * that state. The summary goes to previewStatus, a failure message goes to error, and busy is
 * cleared at the end.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import java.util.UUID
import java.util.concurrent.CancellationException

internal suspend fun previewStandVoiceAndReport(
    onSettings: (() -> Unit)?,
    clip: MutableState<String>,
    volume: MutableState<String>,
    repeatCount: MutableState<Int>,
    repeatGapSeconds: MutableState<Int>,
    previewStatus: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
) {
    val requestId = UUID.randomUUID().toString()
    try {
        val pick = clip.value
        // A volume that is not a whole number, such as blank or "5.5", falls back to 0.
        val level = volume.value.toIntOrNull() ?: 0
        val repeat = repeatCount.value
        val summary = previewStandVoice(
            pick = pick,
            volume = level,
            repeatCount = repeat,
            requestId = requestId,
            request = { endpoint, method, body -> api.deviceRequest(path + endpoint, user.id, method, body) },
            replaceCurrentForwardPlaying = { previewStatus.value = "请留意站架的声音" },
            repeatGapMs = if (onSettings == null) repeatGapSeconds.value * 1000 else null,
        )
        previewStatus.value = summary
    } catch (cause: Exception) {
        // Cancellation is rethrown so the coroutine still ends. Only other exceptions become a
        // message, with a fixed fallback text when the exception carries none.
        if (cause is CancellationException) throw cause
        error.value = cause.message ?: "未收到播放结果，请检查站架后重试"
    } finally {
        // Runs on success, failure and cancellation alike, so busy never stays true after this
        // call.
        busy.value = false
    }
}
