/*
 * Finishes a voice recording held in Compose state. It first clears the shared recorder, file,
 * recording flag and timer job, then stops and releases the recorder. Recordings shorter than 200
 * ms or with an empty file are rejected. Otherwise a coroutine reads the file on the IO
 * dispatcher, Base64-encodes it and uploads it, passing both interim and final settings from the
 * upload to accept, then deletes the file and clears the busy flag.
 */
package cn.renridor.android

import android.media.MediaRecorder
import android.os.SystemClock
import android.util.Base64
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Stops and finishes a voice recording and releases the recorder, then uploads the file
// and applies the returned settings.
private fun CoroutineScope.finishRecording(
    recorderState: MutableState<MediaRecorder?>,
    fileState: MutableState<File?>,
    recordingState: MutableState<Boolean>,
    recordJobState: MutableState<Job?>,
    startTimeState: MutableState<Long>,
    messageState: MutableState<String>,
    busyState: MutableState<Boolean>,
    configClient: RenriDorApiClient,
    baseUrl: String,
    credential: AppUser,
    settingsCacheKey: String,
    intervalOptions: List<Int>,
    configState: MutableState<JSONObject?>,
    enabledState: MutableState<Boolean>,
    dailyEnabledState: MutableState<Boolean>,
    dailyMinutesState: MutableState<String>,
    volumeState: MutableState<String>,
    repeatState: MutableState<Int>,
    dailyTimesState: MutableState<List<String>>,
    sourceState: MutableState<String>,
    gapSecondsState: MutableState<Int>,
    previewState: MutableState<String>,
    dailyMinutesCustomState: MutableState<Boolean>,
    sliderRepeatState: MutableState<Int>,
    discard: Boolean = false,
) {
    // Returns without any change when no recorder or file is active, so a repeated call after the
    // state is cleared does nothing.
    val recorder = recorderState.value ?: return
    val file = fileState.value ?: return
    // State is cleared before stopping, so the recording counts as ended even when stop or the
    // length check below throws.
    recorderState.value = null
    fileState.value = null
    recordingState.value = false
    recordJobState.value?.cancel()
    recordJobState.value = null
    try {
        // When set, the recorder has already stopped and must not be stopped again.
        if (!discard) recorder.stop()
        // For example, stopping 150 ms after the start time, or getting a zero-length file, fails
        // this require and goes to the catch with the interrupted message.
        require(SystemClock.elapsedRealtime() - startTimeState.value >= 200 && file.length() > 0) { "录音太短，请重新录制" }
    } catch (error: Exception) {
        // The recorder is released on both paths; on this path the file is deleted and no upload
        // starts.
        recorder.release()
        file.delete()
        messageState.value = "录音太短或已中断，请重新录制"
        return
    }
    recorder.release()
    // busyState stays true until the launched coroutine's finally block resets it.
    busyState.value = true
    messageState.value = ""
    launch {
        try {
            val bytes = withContext(Dispatchers.IO) { file.readBytes() }
            // NO_WRAP keeps the encoded audio on one line with no inserted line breaks.
            val audioBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            val updated = uploadStandVoiceRecording(
                audioBase64,
                { audio, mimeType, fileName ->
                    configClient.uploadStandVoiceRecording(baseUrl, credential, audio, mimeType, fileName)
                },
                { interim ->
                    accept(
                        settingsCacheKey, intervalOptions, configState, enabledState, dailyEnabledState,
                        dailyMinutesState, volumeState, repeatState, dailyTimesState, sourceState,
                        gapSecondsState, previewState, dailyMinutesCustomState, sliderRepeatState, interim,
                    )
                },
            )
            // If the upload returns something other than a JSONObject, this cast throws and the
            // catch below shows its message.
            accept(
                settingsCacheKey, intervalOptions, configState, enabledState, dailyEnabledState,
                dailyMinutesState, volumeState, repeatState, dailyTimesState, sourceState,
                gapSecondsState, previewState, dailyMinutesCustomState, sliderRepeatState, updated as JSONObject,
            )
        } catch (error: Exception) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of showing an
            // error; the finally block still runs.
            if (error is CancellationException) throw error
            // Uses the exception's own message when there is one, otherwise a generic
            // upload-failed text.
            messageState.value = error.message ?: "录音上传失败，请重新录制"
        } finally {
            file.delete()
            busyState.value = false
        }
    }
}
