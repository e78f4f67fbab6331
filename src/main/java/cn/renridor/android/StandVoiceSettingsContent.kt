/*
 * Renders the voice-recording section of the stand settings page inside a column: a microphone
 * image, instructions, a record/stop toggle, a button to pick an existing audio file, a live
 * waveform while recording, and hints. All state is passed in as MutableState and owned by the
 * caller. Starting a recording only launches the RECORD_AUDIO permission request. Stopping goes
 * through finishRecording on the given scope.
 */
package cn.renridor.android

import android.media.MediaRecorder
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import org.json.JSONObject

/**
 * Holds no state of its own, so the same fields are shared with finishRecording and the permission
 * and picker launchers.
 */
@Composable
internal fun ColumnScope.StandVoiceSettingsContent(
    scope: CoroutineScope,
    value: MutableState<JSONObject?>,
    previewStatus: MutableState<String>,
    cacheKey: String,
    intervalPresets: List<Int>,
    api: RenriDorApiClient,
    path: String,
    user: AppUser,
    microphonePermission: ManagedActivityResultLauncher<String, Boolean>,
    picker: ManagedActivityResultLauncher<String, Uri?>,
    busy: MutableState<Boolean>,
    requestingMic: MutableState<Boolean>,
    recording: MutableState<Boolean>,
    microphone: MutableState<MediaRecorder?>,
    recordingFile: MutableState<File?>,
    recordingJob: MutableState<Job?>,
    startedAt: MutableState<Long>,
    error: MutableState<String>,
    enabled: MutableState<Boolean>,
    daily: MutableState<Boolean>,
    interval: MutableState<String>,
    volume: MutableState<String>,
    repeatCount: MutableState<Int>,
    times: MutableState<List<String>>,
    clip: MutableState<String>,
    repeatGapSeconds: MutableState<Int>,
    customInterval: MutableState<Boolean>,
    pendingRepeatCount: MutableState<Int?>,
    recordingLevels: MutableState<List<Float>>,
    recordedSeconds: MutableState<Int>,
) {
    DeviceImage(R.drawable.voice_microphone, size = 76, modifier = Modifier.fillMaxWidth().height(76.dp))
    Text("录一句它熟悉的话，最多 10 秒，也可以直接上传已有录音。")
    Button(
        onClick = {
            if (recording.value) {
                // Stopping passes the recorder, upload and settings state together to
                // finishRecording on the given scope.
                scope.finishRecording(microphone, recordingFile, recording, recordingJob, startedAt, error, busy, api, path, user, cacheKey, intervalPresets, value, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount)
            } else {
                // Set before launching so the enabled checks turn both buttons off until this flag
                // is cleared again.
                requestingMic.value = true
                microphonePermission.launch(android.Manifest.permission.RECORD_AUDIO)
            }
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        enabled = !busy.value && !requestingMic.value,
    ) { Text(if (recording.value) "录音中，点击停止" else "开始录音", maxLines = 1, overflow = TextOverflow.Ellipsis) }
    // Picking a file is blocked while recording or waiting for permission, so only one audio
    // source is in progress at a time.
    StandSecondaryButton(onClick = { picker.launch("audio/*") }, enabled = !busy.value && !recording.value && !requestingMic.value) { Text("从手机选择已有录音") }
    if (recording.value) RecordingWaveform(recordingLevels.value, recordedSeconds.value)
    Text("录完后自动上传，选择“我的录音”后记得点击下方保存设置。", style = MaterialTheme.typography.bodySmall)
    // This throws if value is still null, so the settings must already be loaded; a missing key
    // and a JSON null both count as having no recording.
    if (!value.value!!.isNull("recording")) Text("已有录音，可在上方选择", style = MaterialTheme.typography.bodySmall)
}
