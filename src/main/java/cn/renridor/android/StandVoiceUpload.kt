/*
 * Reads a recording from a content URI into memory off the main thread, refusing anything over
 * 6,000,000 bytes, then Base64-encodes it and passes it to uploadStandVoiceRecording. That helper
 * gets two callbacks: one sends each request to the device API under the given path and user, and
 * one applies any state it reports through acceptStandVoice. The data it finally returns is
 * applied the same way. busy stays true for the whole call, and error is cleared first and set on
 * failure.
 */
package cn.renridor.android

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun uploadStandVoiceFromUri(
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    context: Context,
    uri: Uri,
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
    cacheKey: String,
    intervalPresets: List<Int>,
    value: MutableState<JSONObject>,
    enabled: MutableState<Boolean>,
    daily: MutableState<Boolean>,
    interval: MutableState<String>,
    volume: MutableState<String>,
    repeatCount: MutableState<Int>,
    times: MutableState<List<String>>,
    clip: MutableState<String>,
    repeatGapSeconds: MutableState<Int>,
    previewStatus: MutableState<String>,
    customInterval: MutableState<Boolean>,
    pendingRepeatCount: MutableState<Int?>
) {
    busy.value = true
    error.value = ""
    try {
        val bytes = withContext(Dispatchers.IO) {
            // A null stream from the resolver falls through to the "cannot read" exception; use
            // closes the stream either way.
            context.contentResolver.openInputStream(uri)?.use {
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val read = it.read(buffer)
                    if (read < 0) {
                        break
                    }
                    // Checked before writing, so a file of exactly 6,000,000 bytes passes. If
                    // 5,995,000 bytes are held and read is 8192, the sum is 6,003,192 and the read
                    // aborts.
                    if (output.size() + read > 6_000_000) {
                        throw IllegalArgumentException("录音文件最大6MB".toString())
                    }
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            } ?: throw IllegalArgumentException("无法读取录音")
        }
        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val data = uploadStandVoiceRecording(
            base64 = base64,
            requestJson = { endpoint, method, body ->
                api.deviceRequest(
                    path + endpoint,
                    user.id,
                    method,
                    body,
                    // The recording upload itself gets a longer timeout
                    if (endpoint == "/recording") 60000 else AppEnvironment.REQUEST_TIMEOUT_MS
                )
            },
            acceptState = { state ->
                acceptStandVoice(
                    cacheKey, intervalPresets,
                    value, enabled, daily,
                    interval, volume, repeatCount,
                    times, clip, repeatGapSeconds, previewStatus, customInterval,
                    pendingRepeatCount, state
                )
            }
        )
        // This runs after any callback updates, so the returned data is the last state applied.
        acceptStandVoice(
            cacheKey, intervalPresets,
            value, enabled, daily,
            interval, volume, repeatCount,
            times, clip, repeatGapSeconds, previewStatus, customInterval,
            pendingRepeatCount, data
        )
    } catch (e: Exception) {
        // Cancellation is rethrown so it reaches the coroutine instead of showing up as an upload
        // error.
        if (e is CancellationException) {
            throw e
        }
        error.value = e.message ?: "录音上传失败"
    } finally {
        // Cleared on success, failure and cancellation alike.
        busy.value = false
    }
}
