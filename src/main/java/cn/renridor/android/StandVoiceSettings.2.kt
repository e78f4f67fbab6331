/*
 * Holds a voice-settings editor's form values in Compose MutableState holders, and every
 * read/write helper here just reads or assigns that holder's value. buildCandidate turns the
 * current form into a JSON config. isDirty compares that config with the "config" object of the
 * saved response. accept stores a server response and its preview status and records a snapshot,
 * then copies the config into the form unless there are unsaved edits. changeRepeat steps the
 * repeat count within the limit from the saved response and records it as pending so that a later
 * accept keeps it.
 */
package cn.renridor.android

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONObject

private fun readEditing(state: MutableState<Boolean>): Boolean = state.value

private fun writeEditing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSavedSettings(state: MutableState<JSONObject?>): JSONObject? = state.value

private fun readEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun writeEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTab(state: MutableState<VoiceTab>): VoiceTab = state.value

private fun readDailyMode(state: MutableState<Boolean>): Boolean = state.value

private fun writeDailyMode(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIntervalText(state: MutableState<String>): String = state.value

private fun readIntervalPicked(state: MutableState<Boolean>): Boolean = state.value

private fun writeIntervalPicked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTimes(state: MutableState<List<String>>): List<String> = state.value

private fun readVolumeText(state: MutableState<String>): String = state.value

private fun readRepeatCount(state: MutableState<Int>): Int = state.value

private fun writeRepeatCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readRepeatGapSeconds(state: MutableState<Int>): Int = state.value

private fun writeRepeatGapSeconds(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readClip(state: MutableState<String>): String = state.value

private fun readUploading(state: MutableState<Boolean>): Boolean = state.value

private fun writeUploading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPlaying(state: MutableState<Boolean>): Boolean = state.value

private fun writePlaying(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readRecording(state: MutableState<Boolean>): Boolean = state.value

private fun writeRecording(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCountdown(state: MutableState<Int>): Int = state.value

private fun writeCountdown(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readLevels(state: MutableState<List<Float>>): List<Float> = state.value

private fun readRecorder(state: MutableState<MediaRecorder?>): MediaRecorder? = state.value

private fun readOutputFile(state: MutableState<File?>): File? = state.value

private fun readJob(state: MutableState<Job?>): Job? = state.value

private fun readStartedAt(state: MutableState<Long>): Long = state.value

private fun writeStartedAt(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun readTimerJob(state: MutableState<Job?>): Job? = state.value

private fun readBusy(state: MutableState<Boolean>): Boolean = state.value

private fun writeBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readConfirming(state: MutableState<Boolean>): Boolean = state.value

private fun writeConfirming(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Null means no repeat-count change is waiting, so accept falls back to the server's value.
 */
private fun readPendingRepeatCount(state: MutableState<Int?>): Int? = state.value

private fun readClipSelection(state: MutableState<String>): String = state.value

private fun readStatusText(state: MutableState<String>): String = state.value

private fun buildCandidate(
    enabledState: MutableState<Boolean>,
    dailyState: MutableState<Boolean>,
    intervalState: MutableState<String>,
    volumeState: MutableState<String>,
    repeatCountState: MutableState<Int>,
    timesState: MutableState<List<String>>,
    clipState: MutableState<String>,
    savedState: MutableState<JSONObject?>,
    repeatGapState: MutableState<Int>,
    enabled: Boolean = readEnabled(enabledState)
): JSONObject {
    // Text that does not parse as an integer becomes 0, so an empty interval field is sent as
    // intervalMinutes 0.
    val candidate = JSONObject()
        .put("enabled", enabled)
        .put("mode", if (readDailyMode(dailyState)) "daily" else "interval")
        .put("intervalMinutes", readIntervalText(intervalState).toIntOrNull() ?: 0)
        .put("volume", readVolumeText(volumeState).toIntOrNull() ?: 0)
        .put("repeatCount", readRepeatCount(repeatCountState))
        .put("times", JSONArray(readTimes(timesState)))
        .put("clip", readClip(clipState))
    val saved = readSavedSettings(savedState)
    // The gap is only sent when the stand already reports it
    if (saved?.getJSONObject("config")?.has("repeatGapSeconds") == true) {
        // Leaving the key out when the saved config lacks it stops isDirty from comparing the gap
        // against a default of "" and always reporting a change.
        candidate.put("repeatGapSeconds", readRepeatGapSeconds(repeatGapState))
    }
    return candidate
}

/**
 * Returns false when nothing has been saved yet, and otherwise checks only the keys that
 * buildCandidate produces.
 */
private fun isDirty(
    savedState: MutableState<JSONObject?>,
    enabledState: MutableState<Boolean>,
    dailyState: MutableState<Boolean>,
    intervalState: MutableState<String>,
    volumeState: MutableState<String>,
    repeatCountState: MutableState<Int>,
    timesState: MutableState<List<String>>,
    clipState: MutableState<String>,
    repeatGapState: MutableState<Int>
): Boolean {
    val saved = readSavedSettings(savedState) ?: return false
    val config = saved.getJSONObject("config") ?: return false
    val candidate = buildCandidate(
        enabledState,
        dailyState,
        intervalState,
        volumeState,
        repeatCountState,
        timesState,
        clipState,
        savedState,
        repeatGapState
    )
    // A saved config without repeatCount counts as a single repeat
    candidate.keys().asSequence().forEach { key ->
        if (candidate.optString(key) != config.optString(key, if (key == "repeatCount") "1" else "")) return true
    }
    return false
}

/**
 * Called with a server response, and optionally a snapshot key and the interval presets the picker
 * offers; guardDirty false makes the response overwrite the form unconditionally.
 */
private fun accept(
    snapshotKey: String?,
    allowedIntervals: List<Int>,
    savedState: MutableState<JSONObject?>,
    enabledState: MutableState<Boolean>,
    dailyState: MutableState<Boolean>,
    intervalState: MutableState<String>,
    volumeState: MutableState<String>,
    repeatCountState: MutableState<Int>,
    timesState: MutableState<List<String>>,
    clipState: MutableState<String>,
    repeatGapState: MutableState<Int>,
    statusState: MutableState<String>,
    intervalPickedState: MutableState<Boolean>,
    pendingRepeatState: MutableState<Int?>,
    response: JSONObject,
    guardDirty: Boolean = true
) {
    // This must run before the saved settings are replaced below, because afterwards the form
    // would be compared against the new response instead of the previous one.
    val dirty = guardDirty && isDirty(
        savedState,
        enabledState,
        dailyState,
        intervalState,
        volumeState,
        repeatCountState,
        timesState,
        clipState,
        repeatGapState
    )
    writeSavedSettings(savedState, response)
    // The preview block is optional; any missing or unrecognised status gets the generic retry
    // message.
    response.optJSONObject("preview")?.let {
        val statusText = when (it.optString("status")) {
            "played" -> "播放已结束"
            "failed" -> "没能播放，请检查站架后重试"
            "skipped" -> "站架正忙，请稍后试听"
            "pending" -> "请留意站架的声音"
            else -> "未收到播放结果，请检查站架后重试"
        }
        writeStatusText(statusState, statusText)
    }
    // The snapshot is keyed by the caller's key and holds the current time with the serialised
    // response; it is written even when local edits are kept.
    snapshotKey?.let { VoiceSnapshots.values[it] = System.currentTimeMillis() to response.toString() }
    // Unsaved local edits are kept instead of being overwritten by the response
    if (dirty) return
    // The response must carry config with these fields, because org.json's get* methods throw
    // JSONException when a key is missing, after the saved settings and snapshot have already been
    // updated.
    val config = response.getJSONObject("config")
    writeEnabled(enabledState, config.getBoolean("enabled"))
    writeDailyMode(dailyState, config.getString("mode") == "daily")
    val interval = config.getInt("intervalMinutes")
    val currentInterval = readIntervalText(intervalState).toIntOrNull()
    // The flag is kept only if it is already set and the field holds the same number; otherwise it
    // becomes true when the value is not a preset, e.g. presets [15, 30, 60] and a response of 45
    // set it to true.
    if (!readIntervalPicked(intervalPickedState) || currentInterval == null || currentInterval != interval)
        writeIntervalPicked(intervalPickedState, interval !in allowedIntervals)
    writeIntervalText(intervalState, interval.toString())
    writeVolumeText(volumeState, config.getInt("volume").toString())
    val pendingRepeat = readPendingRepeatCount(pendingRepeatState)
    // A repeat count chosen through changeRepeat wins over the server's value; a config without
    // repeatCount means 1.
    writeRepeatCount(repeatCountState, pendingRepeat ?: config.optInt("repeatCount", 1))
    // A config without repeatGapSeconds resets the gap to 1 second.
    writeRepeatGapSeconds(repeatGapState, config.optInt("repeatGapSeconds", 1))
    val times = config.getJSONArray("times")
    writeTimes(
        timesState,
        (0 until times.length()).map {
            times.getString(it)
        }
    )
    writeClip(clipState, config.getString("clip"))
}

/**
 * Ignored while busy, playing or recording, or before any settings have been saved.
 */
private fun changeRepeat(
    busyState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    recordingState: MutableState<Boolean>,
    savedState: MutableState<JSONObject?>,
    repeatCountState: MutableState<Int>,
    pendingRepeatState: MutableState<Int?>,
    delta: Int
) {
    if (readBusy(busyState) || readPlaying(playingState) || readRecording(recordingState)) return
    val saved = readSavedSettings(savedState) ?: return
    // The upper limit is the top-level maxRepeatCount of the saved response and defaults to 1; for
    // example, a count of 3, delta +1 and a maximum of 3 give 3, which equals the current count,
    // so nothing is written.
    val next = (readRepeatCount(repeatCountState) + delta)
        .coerceIn(1, saved.optInt("maxRepeatCount", 1))
    if (next == readRepeatCount(repeatCountState)) return
    // Recording the value as pending makes a following accept restore it instead of the server's
    // repeatCount.
    writePendingRepeatCount(pendingRepeatState, next)
    writeRepeatCount(repeatCountState, next)
}
