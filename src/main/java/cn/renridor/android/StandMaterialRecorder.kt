/*
 * Records a short microphone clip into the app cache, lets the user play it back, and passes it to
 * onSave as Base64 text. Recording starts only from the RECORD_AUDIO permission result. It then
 * runs through a MediaRecorder kept in remembered state. It ends through the button, the
 * recorder's max-duration event or a coroutine timer, and finishRecording then moves the temp file
 * into the preview slot. cancelRecording releases the recorder, the preview player and any
 * unfinished file, and runs on ON_STOP and on disposal. Disposal also clears alive, so permission
 * results that arrive later start nothing and a recording that finishes later is not kept.
 */
package cn.renridor.android

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.util.Base64

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import java.io.File

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun StandMaterialRecorder(
    enabled: Boolean,
    onSave: (String) -> Unit
) {
    val context: Context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // Lets the Save click call the newest onSave passed in, not the one from the first
    // composition.
    val currentOnSave = rememberUpdatedState(onSave)
    // Stays true until the composable is disposed.
    val alive = remember { mutableStateOf(true) }
    val recording = remember { mutableStateOf(false) }
    val requestingPermission = remember { mutableStateOf(false) }
    val elapsedSeconds = remember { mutableIntStateOf(0) }
    val errorState = remember { mutableStateOf("") }
    val recorderState = remember { mutableStateOf<MediaRecorder?>(null) }
    val fileState = remember { mutableStateOf<File?>(null) }
    val previewFileState = remember { mutableStateOf<File?>(null) }
    val previewPlayerState = remember { mutableStateOf<MediaPlayer?>(null) }
    val timerJobState = remember { mutableStateOf<Job?>(null) }

    // Tears down an in-progress recording and discards its file. stop can throw, for example when
    // no audio has been captured yet, so it is wrapped in runCatching and release and deletion
    // still run. previewFileState is left alone, so an earlier finished clip survives.
    fun cancelRecording() {
        timerJobState.value?.cancel()
        recording.value = false
        requestingPermission.value = false
        runCatching { recorderState.value?.stop() }
        recorderState.value?.release()
        recorderState.value = null
        fileState.value?.delete()
        fileState.value = null
        previewPlayerState.value?.release()
        previewPlayerState.value = null
    }

    // The timer, the max-duration listener and the button can all call this. The recording check
    // lets only the first call proceed. fileState is cleared before stop, so this call alone owns
    // the finished file.
    fun finishRecording() {
        if (!recording.value) return
        timerJobState.value?.cancel()
        recording.value = false
        val finishedFile = fileState.value
        fileState.value = null
        try {
            recorderState.value?.stop()
            // A clip is kept only while the composable is alive. It replaces the previous preview,
            // whose file is deleted first.
            if (alive.value && finishedFile != null) {
                previewFileState.value?.delete()
                previewFileState.value = finishedFile
            } else {
                finishedFile?.delete()
            }
        } catch (e: Exception) {
            finishedFile?.delete()
            errorState.value = "录音已中断，请重新录制"
        } finally {
            // The recorder is released whether stop succeeded or threw.
            recorderState.value?.release()
            recorderState.value = null
        }
    }

    fun beginRecording() {
        // The STARTED check matters because ON_STOP cancels recordings, so none may begin while
        // the app is in the background.
        if (!alive.value || !enabled || recording.value || !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        val outputFile = File.createTempFile("teaching-", ".m4a", context.cacheDir)
        val mediaRecorder = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioSamplingRate(44_100)
            mediaRecorder.setAudioEncodingBitRate(64_000)
            mediaRecorder.setOutputFile(outputFile.absolutePath)
            // The 9,500 ms cap triggers the info listener. The timer below checks the same limit
            // as a backup.
            mediaRecorder.setMaxDuration(9_500)
            mediaRecorder.setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) finishRecording()
            }
            mediaRecorder.setOnErrorListener { _, _, _ ->
                cancelRecording()
                errorState.value = "录音已中断，请重试"
            }
            // State is assigned only after start succeeds, so cancelRecording never sees a
            // half-built recorder. On failure the catch releases it and deletes the temp file.
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorderState.value = mediaRecorder
            fileState.value = outputFile
            elapsedSeconds.intValue = 0
            recording.value = true
            errorState.value = ""
            val startedAt = SystemClock.elapsedRealtime()
            // Ticks the elapsed seconds and stops the recording at the length limit.
            timerJobState.value = scope.launch {
                while (recording.value) {
                    delay(200)
                    // Example: 7,800 ms elapsed gives 7 whole seconds. The cap of 10 keeps the
                    // display within the label's range.
                    elapsedSeconds.intValue = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt().coerceAtMost(10)
                    // finishRecording sets recording to false, so the loop exits at its next
                    // check.
                    if (SystemClock.elapsedRealtime() - startedAt >= 9_500) finishRecording()
                }
            }
        } catch (e: Exception) {
            mediaRecorder.release()
            outputFile.delete()
            errorState.value = "无法开始录音，请检查麦克风是否被占用"
        }
    }

    // Clearing requestingPermission re-enables the record button whatever the answer.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        requestingPermission.value = false
        if (granted && alive.value) beginRecording()
        else if (alive.value) errorState.value = "请允许麦克风权限，也可以上传录音"
    }

    // Keyed on lifecycle, so the observer is moved if the owner changes. On disposal alive is
    // cleared first, then any recording is cancelled and the kept preview file is deleted.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) cancelRecording()
        }
        lifecycle.addObserver(observer)
        onDispose {
            alive.value = false
            lifecycle.removeObserver(observer)
            cancelRecording()
            previewFileState.value?.delete()
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("录制素材", style = MaterialTheme.typography.titleMedium)
        Text("录一句想教它的话，最长10秒。", style = MaterialTheme.typography.bodySmall)
        // Permission is requested on every start, and the result callback begins the recording.
        // The button stays disabled while a request is pending.
        OutlinedButton(
            enabled = enabled && !requestingPermission.value,
            onClick = {
                if (recording.value) finishRecording()
                else {
                    requestingPermission.value = true
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
        ) {
            Text(if (recording.value) "结束录音" else "开始录音")
        }
        if (recording.value) Text("录音中 · ${elapsedSeconds.intValue} / 10 秒")
        previewFileState.value?.let { previewFile ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The previous player is released before a new one is built. The new player is
                // stored before setDataSource, so cancelRecording or the catch can release it even
                // if preparing fails.
                TextButton(
                    enabled = !recording.value,
                    onClick = {
                        try {
                            previewPlayerState.value?.release()
                            MediaPlayer().apply {
                                previewPlayerState.value = this
                                setDataSource(previewFile.absolutePath)
                                prepare()
                                start()
                            }
                        } catch (e: Exception) {
                            previewPlayerState.value?.release()
                            previewPlayerState.value = null
                            errorState.value = "无法试听，请重新录制"
                        }
                    },
                    content = {}
                )
                // The 6,000,000-byte limit is checked on the file length before anything is read.
                // Base64 grows data by about 4/3, so a 6,000,000-byte file becomes 8,000,000
                // characters. NO_WRAP keeps the result on one line.
                Button(
                    enabled = enabled && !recording.value,
                    onClick = {
                        if (previewFile.length() > 6_000_000) errorState.value = "录音文件最大6MB"
                        else currentOnSave.value(Base64.encodeToString(previewFile.readBytes(), Base64.NO_WRAP))
                    },
                    content = {}
                )
            }
        }
        // The error stays visible until a recording starts successfully and clears it.
        if (errorState.value.isNotEmpty()) Text(errorState.value, color = MaterialTheme.colorScheme.error)
    }
}
