/*
 * Records a short voice clip from the microphone for the stand voice settings, keeping every piece
 * of state in Compose MutableState holders that are passed in. startRecording sets up a
 * MediaRecorder that writes to a temporary file in the cache. A coroutine then polls the input
 * level every 100 ms to fill a 48-slot meter and ends the take through finishRecording at 9.5 s.
 * The recorder's own 14.9 s limit and its error listener act as backstops. onPermissionResult
 * starts a take only after the microphone is granted, lifecycleEffect cancels any take on ON_STOP
 * or disposal, and pickerResult imports an existing clip instead; recording and importing both
 * need loaded settings.
 */
package cn.renridor.android

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.io.File
import kotlin.math.log10
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

// Opens the microphone into a temporary file and samples the input level until the
// recording stops or reaches its time limit.
private fun startRecording(context: Context, scope: CoroutineScope, hasPermission: MutableState<Boolean>, busy: MutableState<Boolean>, recording: MutableState<Boolean>, settings: androidx.compose.runtime.MutableState<JSONObject?>, microphone: MutableState<MediaRecorder?>, recordingFile: MutableState<File?>, recordingJob: MutableState<Job?>, startedAt: MutableState<Long>, error: MutableState<String>, client: RenriDorApiClient, path: String, user: AppUser, cacheKey: String, intervalPresets: List<Int>, enabled: MutableState<Boolean>, daily: MutableState<Boolean>, interval: MutableState<String>, volume: MutableState<String>, repeatCount: MutableState<Int>, times: MutableState<List<String>>, clip: MutableState<String>, repeatGapSeconds: MutableState<Int>, previewStatus: MutableState<String>, customInterval: MutableState<Boolean>, pendingRepeatCount: MutableState<Int>, recordingLevels: MutableState<List<Float>>, recordedSeconds: MutableState<Int>) {
    // Returns without creating a file when permission is missing, another operation is busy, a
    // take is already running, or settings have not loaded.
    if (!permissionGranted(hasPermission) || isBusy(busy) || isRecording(recording) || settingsValue(settings) == null) return
    // The catch block deletes this file on failure; after a successful start, recordingFile holds
    // the path.
    val output = File.createTempFile("stand-voice-", ".m4a", context.cacheDir)
    // API 31 and later use the Context constructor; older releases fall back to the deprecated
    // no-argument one.
    val nextRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else {
        @Suppress("DEPRECATION")
        MediaRecorder()
    }
    // MediaRecorder needs this order: source, format, encoder, output file, then prepare and
    // start. A throw at any step reaches the catch below.
    try {
        nextRecorder.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioSamplingRate(44_100)
            setAudioChannels(1)
            setAudioEncodingBitRate(64_000)
            setOutputFile(output.absolutePath)
            // The polling loop normally finishes the take at 9.5 s, so this 14.9 s cap only
            // matters if that loop falls behind.
            setMaxDuration(14_900)
            // The identity check keeps a callback from an earlier recorder from finishing the
            // current take.
            setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && currentMicrophone(microphone) === nextRecorder) finishRecording(scope, microphone, recordingFile, recording, recordingJob, startedAt, error, busy, client, path, user, cacheKey, intervalPresets, settings, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount, forced = true)
            }
            // A recorder error tears down the take and tells the user the recording was
            // interrupted and should be redone.
            setOnErrorListener { _, _, _ ->
                cancelRecording(recordingJob, microphone, recording, recordingFile)
                setError(error, "录音已中断，请重新录制")
            }
            prepare()
            start()
        }
        // The meter is reset to 48 zeros so that drop(1) plus one append keeps its length at 48.
        setRecordingLevels(recordingLevels, List(48) { 0f })
        setMicrophone(microphone, nextRecorder)
        setRecordingFile(recordingFile, output)
        setRecording(recording, true)
        setRecordedSeconds(recordedSeconds, 0)
        setError(error, "")
        // elapsedRealtime is monotonic, so changes to the wall clock cannot stretch or cut the
        // take.
        setStartedAt(startedAt, SystemClock.elapsedRealtime())
        setRecordingJob(recordingJob, scope.launch {
            // The loop ends when another path clears the recording flag or when 9,500 ms have
            // passed since startedAt.
            while (isRecording(recording) && SystemClock.elapsedRealtime() - startedAtOf(startedAt) < 9_500L) {
                delay(100)
                if (!isRecording(recording)) break
                // Whole seconds are truncated: 4,350 ms shows as 4.
                setRecordedSeconds(recordedSeconds, ((SystemClock.elapsedRealtime() - startedAtOf(startedAt)) / 1000).toInt())
                // A failed amplitude read counts as silence (0) instead of ending the loop.
                val amplitude = runCatching { nextRecorder.maxAmplitude }.getOrDefault(0)
                // Example: an amplitude of 8192 gives 20·log10(0.25) ≈ -12.04 dB and a level of
                // about 0.999. An amplitude of 0 gives -160 dB, which clamps to 0.
                val decibels = if (amplitude > 0) 20 * log10(amplitude / 32768.0) else -160.0
                // Maps -60..-12 dB onto 0..1 for the level meter.
                val odd = ((decibels + 60) / 48).coerceIn(0.0, 1.0).toFloat()
                // The oldest sample drops out so the meter scrolls left.
                setRecordingLevels(recordingLevels, recordingLevelsOf(recordingLevels).drop(1) + odd)
            }
            // Only a take that runs to the time limit is finished here. If the flag was already
            // cleared, the other path has handled it.
            if (isRecording(recording)) finishRecording(scope, microphone, recordingFile, recording, recordingJob, startedAt, error, busy, client, path, user, cacheKey, intervalPresets, settings, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount)
        })
    } catch (e: Exception) {
        // prepare or start failed, so no state was set. Releasing the recorder and deleting the
        // file leave nothing behind.
        nextRecorder.release()
        output.delete()
        setError(error, "无法开始录音，请检查麦克风是否被占用")
    }
}
private fun onPermissionResult(requestingPermission: MutableState<Boolean>, hasPermission: MutableState<Boolean>, busy: MutableState<Boolean>, recording: MutableState<Boolean>, settings: androidx.compose.runtime.MutableState<JSONObject?>, microphone: MutableState<MediaRecorder?>, recordingFile: MutableState<File?>, recordingJob: MutableState<Job?>, startedAt: MutableState<Long>, error: MutableState<String>, context: Context, scope: CoroutineScope, client: RenriDorApiClient, path: String, user: AppUser, cacheKey: String, intervalPresets: List<Int>, enabled: MutableState<Boolean>, daily: MutableState<Boolean>, interval: MutableState<String>, volume: MutableState<String>, repeatCount: MutableState<Int>, times: MutableState<List<String>>, clip: MutableState<String>, repeatGapSeconds: MutableState<Int>, previewStatus: MutableState<String>, customInterval: MutableState<Boolean>, pendingRepeatCount: MutableState<Int>, recordingLevels: MutableState<List<Float>>, recordedSeconds: MutableState<Int>, granted: Boolean) {
    // The pending-request flag is cleared whatever the outcome.
    setRequestingPermission(requestingPermission, false)
    // Recording starts only when both the callback result and the hasPermission state are true. A
    // grant without that state does nothing.
    if (granted && permissionGranted(hasPermission)) {
        startRecording(context, scope, hasPermission, busy, recording, settings, microphone, recordingFile, recordingJob, startedAt, error, client, path, user, cacheKey, intervalPresets, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount, recordingLevels, recordedSeconds)
    } else if (!granted) {
        setError(error, "请在系统设置中允许麦克风权限，也可以上传已有录音")
    }
}
private fun lifecycleEffect(owner: androidx.lifecycle.LifecycleOwner, active: MutableState<Boolean>, recordingJob: MutableState<Job?>, microphone: MutableState<android.media.MediaRecorder?>, recording: MutableState<Boolean>, recordingFile: MutableState<File?>, disposableEffect: androidx.compose.runtime.DisposableEffectScope): DisposableEffectResult {
    // On ON_STOP the screen is marked inactive and any take is cancelled, so the microphone is not
    // held in the background.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            setActive(active, false)
            cancelRecording(recordingJob, microphone, recording, recordingFile)
        }
        if (event == Lifecycle.Event.ON_START) setActive(active, true)
    }
    owner.lifecycle.addObserver(observer)
    // On disposal the observer is removed and the same teardown runs, covering a screen that
    // leaves without stopping.
    return disposableEffect.onDispose {
        owner.lifecycle.removeObserver(observer)
        setActive(active, false)
        cancelRecording(recordingJob, microphone, recording, recordingFile)
    }
}
private fun pickerResult(scope: CoroutineScope, settings: androidx.compose.runtime.MutableState<JSONObject?>, busy: MutableState<Boolean>, recording: MutableState<Boolean>, context: Context, client: RenriDorApiClient, path: String, user: AppUser, cacheKey: String, intervalPresets: List<Int>, enabled: MutableState<Boolean>, daily: MutableState<Boolean>, interval: MutableState<String>, volume: MutableState<String>, repeatCount: MutableState<Int>, times: MutableState<List<String>>, clip: MutableState<String>, repeatGapSeconds: MutableState<Int>, previewStatus: MutableState<String>, customInterval: MutableState<Boolean>, pendingRepeatCount: MutableState<Int>, uri: android.net.Uri?) {
    // A null uri, such as a dismissed picker, or unloaded settings is ignored. Otherwise the
    // import runs in a coroutine.
    if (uri != null && settingsValue(settings) != null) scope.launch { importPickedClip(busy, recording, context, uri, client, path, user, cacheKey, intervalPresets, settings, enabled, daily, interval, volume, repeatCount, times, clip, repeatGapSeconds, previewStatus, customInterval, pendingRepeatCount) }
}
