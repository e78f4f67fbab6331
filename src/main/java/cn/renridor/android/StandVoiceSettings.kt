/*
 * Shows and edits a terminal stand's voice reminder settings, plays previews on the stand, and
 * records or imports an audio clip to upload. On entry a cached snapshot under five minutes old is
 * shown first, then the capabilities are checked and fresh settings are loaded. Every server
 * response goes through accept, which copies the JSON into the editable state and refreshes the
 * shared VoiceSnapshots cache. isDirty compares the edited state with the last accepted JSON to
 * enable saving, and the busy, saving, recording and requestingMic flags lock controls while an
 * action runs. When onSettings is given, only a compact summary with a preview button is drawn
 * instead of the tabbed editor.
 */
package cn.renridor.android

import android.Manifest
import android.app.TimePickerDialog
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

// Reminder times stored on the stand, falling back to a single morning reminder.
private fun voiceTimes(json: JSONObject): List<String> {
    // A missing "times" array gives the one default entry, while an array that is present but
    // empty gives an empty list.
    val array = json.optJSONArray("times") ?: return listOf("09:00")
    return List(array.length()) { array.optString(it) }
}

/**
 * id selects the terminal whose stand is edited. A non-null onSettings switches the whole function
 * to summary mode, where that callback opens the full editor.
 */
@Composable
fun StandVoiceSettings(api: RenriDorApiClient, user: AppUser, id: Int, onSettings: (() -> Unit)? = null) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Writes outlive the composition scope until the terminal or user changes.
    val writeScope = remember(id, user.id) { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }
    val path = "terminals/$id/stand/voice"
    // When deviceListScope gives null, snapshots are neither read nor written for this screen.
    val cacheKey = api.deviceListScope(user)?.let { "$it|$path" }
    var supported by remember { mutableStateOf(false) }
    // Stays null until a load succeeds and gates preview, saving and the editor body. Fields
    // remembered without keys keep their earlier values until the next accept overwrites them.
    var value by remember(id, user.id) { mutableStateOf<JSONObject?>(null) }
    var enabled by remember { mutableStateOf(false) }
    var tab by remember(id, user.id) { mutableStateOf(VoiceTab.Playback) }
    var daily by remember { mutableStateOf(false) }
    // Kept as text because the custom interval field edits it directly; it is parsed only in save.
    var interval by remember { mutableStateOf("30") }
    var customInterval by remember { mutableStateOf(false) }
    var times by remember { mutableStateOf(listOf("09:00")) }
    var volume by remember { mutableStateOf("60") }
    var repeatCount by remember { mutableStateOf(1) }
    var repeatGapSeconds by remember { mutableStateOf(1) }
    // One of "builtin", "builtin_male" or "recording", matching the radio keys below.
    var clip by remember { mutableStateOf("builtin") }
    val lifecycleOwner = LocalLifecycleOwner.current
    var recording by remember { mutableStateOf(false) }
    var requestingMic by remember { mutableStateOf(false) }
    var recordedSeconds by remember { mutableStateOf(0) }
    // A rolling window of 48 amplitude levels from 0 to 1, one per 100 ms poll, drawn as bars
    // while recording.
    var recordingLevels by remember { mutableStateOf<List<Float>>(List(48) { 0f }) }
    var microphone by remember { mutableStateOf<MediaRecorder?>(null) }
    var recordingFile by remember { mutableStateOf<File?>(null) }
    var recordingJob by remember { mutableStateOf<Job?>(null) }
    // Wall-clock start time, used to derive recordedSeconds on each poll.
    var startedAt by remember { mutableStateOf(0L) }
    var previewPlayer by remember { mutableStateOf<MediaPlayer?>(null) }
    var busy by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // accept resets this to null, so the repeat field then shows repeatCount.
    var pendingRepeatCount by remember { mutableStateOf<Int?>(null) }
    var error by remember { mutableStateOf("") }
    var previewStatus by remember(id, user.id) { mutableStateOf("") }
    // Any loaded interval outside these values turns on the custom field.
    val intervalPresets = remember { listOf(5, 10, 15, 30) }
    // Assigned further down on every composition, before any button can call it.
    lateinit var preview: () -> Unit

    // Defaults here match the ones in save and isDirty, so a field missing from the JSON never
    // makes the form dirty by itself. store is false only when replaying a snapshot, so that
    // replay does not reset the snapshot's age.
    fun accept(next: JSONObject, store: Boolean = true) {
        value = next
        enabled = next.optBoolean("enabled")
        daily = next.optBoolean("daily")
        val minutes = next.optInt("intervalMinutes", 30)
        interval = minutes.toString()
        // Example: an intervalMinutes of 20 gives interval "20" and turns customInterval on,
        // because 20 is not a preset.
        customInterval = minutes !in intervalPresets
        volume = next.optInt("volume", 60).toString()
        repeatCount = next.optInt("repeatCount", 1)
        pendingRepeatCount = null
        times = voiceTimes(next)
        clip = next.optString("clip", "builtin")
        repeatGapSeconds = next.optInt("repeatGapSeconds", 1)
        previewStatus = ""
        if (store && cacheKey != null) {
            // Stores the time and the JSON text. The loader accepts an entry only while it is less
            // than 300 000 ms old.
            VoiceSnapshots.values[cacheKey] = System.currentTimeMillis() to next.toString()
        }
    }

    // Returns false while nothing has loaded. Text fields are compared as text with the saved
    // number converted to text, so volume "060" or an empty interval counts as changed against 60
    // or 30. customInterval is not compared, so switching to custom alone does not make the form
    // dirty.
    fun isDirty(): Boolean {
        val saved = value ?: return false
        return enabled != saved.optBoolean("enabled") ||
            daily != saved.optBoolean("daily") ||
            interval != saved.optInt("intervalMinutes", 30).toString() ||
            volume != saved.optInt("volume", 60).toString() ||
            repeatCount != saved.optInt("repeatCount", 1) ||
            times != voiceTimes(saved) ||
            clip != saved.optString("clip", "builtin") ||
            repeatGapSeconds != saved.optInt("repeatGapSeconds", 1)
    }

    fun save(quiet: Boolean = false) {
        // A save is ignored while nothing has loaded or while another action runs.
        if (value == null || busy || saving || recording || requestingMic) return
        val minutes = interval.toIntOrNull()
        // In daily mode an unparsable interval is allowed and is sent as 30.
        if (!daily && minutes == null) {
            error = "请输入提醒间隔"
            return
        }
        val body = JSONObject()
            .put("enabled", enabled)
            .put("daily", daily)
            .put("intervalMinutes", minutes ?: 30)
            .put("times", JSONArray(times))
            .put("volume", volume.toIntOrNull() ?: 60)
            .put("repeatCount", repeatCount)
            .put("repeatGapSeconds", repeatGapSeconds)
            .put("clip", clip)
        // Runs on writeScope rather than the composition scope. It is cancelled only when the
        // terminal or user changes or the screen leaves.
        writeScope.launch {
            saving = true
            error = ""
            try {
                // The server's reply becomes the new baseline, so isDirty turns false and the
                // cache is refreshed.
                accept(api.deviceRequest(path, user.id, "PUT", body))
                if (!quiet) previewStatus = "设置已保存"
            } catch (saveError: CancellationException) {
                // Cancellation is rethrown so that a cancelled scope ends the coroutine instead of
                // showing an error message.
                throw saveError
            } catch (saveError: Exception) {
                error = saveError.message ?: "保存失败"
            } finally {
                saving = false
            }
        }
    }

    // Suspends in the caller's coroutine and holds busy for the whole read and upload, which
    // disables preview, recording and import.
    suspend fun uploadClip(file: File) {
        busy = true
        error = ""
        try {
            // The whole file is read into memory and Base64-encoded without line breaks on the IO
            // dispatcher.
            val audio = withContext(Dispatchers.IO) { Base64.encodeToString(file.readBytes(), Base64.NO_WRAP) }
            accept(api.deviceRequest("$path/recording", user.id, "PUT", JSONObject().put("audio", audio)))
            previewStatus = "录音已上传"
        } catch (uploadError: CancellationException) {
            throw uploadError
        } catch (uploadError: Exception) {
            error = uploadError.message ?: "上传失败"
        } finally {
            // The temporary file is deleted after success and after failure alike, so each upload
            // needs a new recording or import.
            file.delete()
            busy = false
        }
    }

    // Ends the current recording and either uploads the file or deletes it. The polling job is
    // cancelled first, so it stops reading the recorder before the recorder is released.
    fun finishRecording(upload: Boolean) {
        recordingJob?.cancel()
        recordingJob = null
        val recorder = microphone
        val file = recordingFile
        microphone = null
        recordingFile = null
        // State is cleared before stopping, so the UI leaves recording mode even if stop throws.
        recording = false
        val stopped = try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, for
            // example when stop comes right after start. That case is treated as a failed
            // recording.
            recorder?.stop()
            true
        } catch (stopError: RuntimeException) {
            false
        }
        recorder?.release()
        // A null file means no recording was active, so there is nothing to upload or delete.
        if (file == null) return
        // The file is uploaded only when the user asked for it and the stop succeeded. A discarded
        // or broken recording is deleted instead.
        if (upload && stopped) {
            scope.launch { uploadClip(file) }
        } else {
            file.delete()
        }
    }

    DisposableEffect(id, user.id) {
        onDispose {
            // Cancels saves still in flight for the previous terminal or user. remember with the
            // same keys then supplies a fresh scope.
            writeScope.cancel()
        }
    }

    // Sends the current unsaved clip, volume and repeat settings, so the user hears edits on the
    // stand before saving them.
    preview = {
        if (value != null && !busy) {
            scope.launch {
                busy = true
                error = ""
                previewStatus = ""
                try {
                    val body = JSONObject()
                        .put("clip", clip)
                        .put("volume", volume.toIntOrNull() ?: 60)
                        .put("repeatCount", repeatCount)
                        .put("repeatGapSeconds", repeatGapSeconds)
                    api.deviceRequest("$path/preview", user.id, "POST", body)
                    previewStatus = "站架正在播放试听"
                } catch (previewError: CancellationException) {
                    throw previewError
                } catch (previewError: Exception) {
                    error = previewError.message ?: "试听失败"
                } finally {
                    busy = false
                }
            }
        }
    }

    val microphonePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { allowed ->
        requestingMic = false
        if (!allowed) {
            error = "录制语音需要设备授权麦克风。"
            return@rememberLauncherForActivityResult
        }
        // A grant that arrives after the screen stopped, or while another action runs, starts
        // nothing. The user taps again.
        if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || recording || busy) return@rememberLauncherForActivityResult
        // A fixed cache name, so each new recording overwrites the last one.
        val file = File(context.cacheDir, "pk-stand-voice-recording.m4a")
        // Android 12 and later use the constructor that takes a Context; older versions use the
        // deprecated one.
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        // MediaRecorder needs this order: source, then output format, then encoder and file, then
        // prepare and start.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
        } catch (startError: Exception) {
            // On any setup failure the recorder is released and the partial file is removed before
            // the error is shown.
            recorder.release()
            file.delete()
            error = startError.message ?: "无法开始录音"
            return@rememberLauncherForActivityResult
        }
        error = ""
        microphone = recorder
        recordingFile = file
        recording = true
        startedAt = System.currentTimeMillis()
        recordedSeconds = 0
        recordingLevels = List(48) { 0f }
        // Every 100 ms the oldest level is dropped and a new one is appended. maxAmplitude, from 0
        // to 32767, is scaled to 0 to 1; for example 16384 gives about 0.5, which draws a bar of 2
        // + 0.5 × 34 = 19 dp.
        recordingJob = scope.launch {
            while (isActive) {
                delay(100)
                recordingLevels = recordingLevels.drop(1) + recorder.maxAmplitude / 32767f
                // Whole seconds, rounded down: 2500 ms shows as 2.
                recordedSeconds = ((System.currentTimeMillis() - startedAt) / 1000).toInt()
            }
        }
    }

    // Going to the background discards an active recording rather than uploading it, and so does
    // leaving the composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    if (recording) finishRecording(upload = false)
                }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            if (recording) finishRecording(upload = false)
        }
    }

    // Copies the chosen content into a cache file on the IO dispatcher and then uploads it through
    // the same path as a recording.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                // A fixed name, overwritten on each import and deleted by uploadClip afterwards.
                val file = File(context.cacheDir, "pk-stand-voice-clip")
                try {
                    withContext(Dispatchers.IO) {
                        context.contentResolver.openInputStream(uri)?.use { input ->
                            file.outputStream().use { output -> input.copyTo(output) }
                        }
                    }
                } catch (importError: CancellationException) {
                    throw importError
                } catch (importError: Exception) {
                    file.delete()
                    error = importError.message ?: "导入失败"
                    return@launch
                }
                uploadClip(file)
            }
        }
    }

    // Reruns whenever the terminal or user changes.
    LaunchedEffect(id, user.id) {
        try {
            if (cacheKey != null) {
                val snapshot = VoiceSnapshots.values[cacheKey]
                // 300 000 ms is five minutes. A fresh snapshot makes the screen appear at once
                // while the network requests run.
                if (snapshot != null && System.currentTimeMillis() - snapshot.first < 300_000L) {
                    supported = true
                    accept(JSONObject(snapshot.second), store = false)
                }
            }
            val capabilitiesResponse = api.deviceRequest("terminals/$id/stand", user.id).optJSONObject("capabilities")
            // This can turn supported back to false after a snapshot set it true, which hides the
            // screen again.
            supported = capabilitiesResponse?.optBoolean("voiceReminders") == true
            if (!supported) return@LaunchedEffect
            // The fresh response replaces the snapshot values and refreshes the cache entry.
            accept(api.deviceRequest(path, user.id))
        } catch (loadError: CancellationException) {
            throw loadError
        } catch (loadError: Exception) {
            // The stale snapshot is dropped and editing is disabled. Because error is now
            // non-empty, the screen is still drawn, so the message is visible even when support
            // was never confirmed.
            if (cacheKey != null) VoiceSnapshots.values.remove(cacheKey)
            value = null
            error = loadError.message ?: "读取失败"
        }
    }

    // Nothing is drawn until a snapshot or the capabilities confirm voice reminder support, or a
    // load error needs to be shown.
    if (!supported && error.isEmpty()) {
        return
    }
    if (onSettings != null) {
        StandSubpageSection("语音提示") {
            Text("用熟悉的声音，提醒它拉粑粑", style = MaterialTheme.typography.bodyMedium)
            if (value != null) {
                val state = if (enabled) "定时提示已开启" else "定时提示已关闭"
                // Any key other than the two listed, including "builtin", is labelled as the
                // female voice.
                val voice = when (clip) {
                    "builtin_male" -> "男声"
                    "recording" -> "我的录音"
                    else -> "女声"
                }
                Text("$state · $voice")
            }
            StandSecondaryButton(onSettings) { Text("语音设置") }
            // Preview uses the same current values as the full editor; here only busy and a loaded
            // value gate it.
            Button(onClick = { preview() }, enabled = !busy && value != null) { Text("试听") }
            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            if (previewStatus.isNotEmpty()) Text(previewStatus)
        }
        return
    }
    val accent = Color(0xFF7449AD)
    MaterialTheme(
        colorScheme = MaterialTheme.colorScheme.copy(
            primary = accent,
            primaryContainer = Color(0xFFF0EAFF),
            secondaryContainer = Color(0xFFF0EAFF),
        ),
    ) {
        Column(modifier = Modifier.padding(bottom = 48.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            StandVisualBanner("叫它一声，养成小习惯", "选择一句它熟悉的提示音", R.drawable.stand_ui_voice, Color(0xFFF0EAFF))
            if (error.isNotEmpty()) {
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            if (value != null) {
                // Tabs stay fixed during any action, so the user cannot leave the recordings tab
                // mid-recording.
                val tabsEnabled = !busy && !saving && !recording && !requestingMic
                StandSegments(VoiceTab.entries.map { it to it.title }, tab, tabsEnabled, false) { tab = it }
                when (tab) {
                    VoiceTab.Playback -> {
                        StandSubpageSection("选择声音") {
                            val locked = busy || recording || requestingMic
                            // Read from the last accepted server JSON. The "recording" option
                            // stays disabled until that JSON reports an uploaded recording.
                            val hasRecording = value?.optBoolean("hasRecording") == true
                            listOf("builtin" to "女声", "builtin_male" to "男声", "recording" to "我的录音").forEach { (key, label) ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    RadioButton(
                                        selected = clip == key,
                                        onClick = { clip = key },
                                        enabled = !locked && (key != "recording" || hasRecording),
                                        colors = RadioButtonDefaults.colors(selectedColor = accent),
                                    )
                                    Text(label)
                                }
                            }
                            OutlinedTextField(
                                value = volume,
                                onValueChange = { volume = it.filter(Char::isDigit) },
                                label = { Text("音量") },
                                enabled = !locked,
                                singleLine = true,
                            )
                        }
                        // Unlike the save button, preview stays available while a save is running.
                        Button(
                            onClick = { preview() },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                            enabled = !busy && !recording && !requestingMic,
                        ) { Text("在站架上试听") }
                        if (previewStatus.isNotEmpty()) {
                            Text(previewStatus, style = MaterialTheme.typography.bodySmall)
                        }
                        StandSubpageSection("播放设置") {
                            val locked = busy || recording || requestingMic || value == null
                            OutlinedTextField(
                                value = pendingRepeatCount?.toString() ?: repeatCount.toString(),
                                onValueChange = { text ->
                                    val parsed = text.filter(Char::isDigit).toIntOrNull()
                                    pendingRepeatCount = parsed
                                    if (parsed != null) repeatCount = parsed
                                },
                                label = { Text("重复次数") },
                                enabled = !locked,
                                singleLine = true,
                            )
                            OutlinedTextField(
                                value = repeatGapSeconds.toString(),
                                onValueChange = { text ->
                                    text.filter(Char::isDigit).toIntOrNull()?.let { repeatGapSeconds = it }
                                },
                                label = { Text("重复间隔（秒）") },
                                enabled = !locked,
                                singleLine = true,
                            )
                        }
                    }
                    VoiceTab.Reminders -> StandSubpageSection {
                        // This tab also locks while saving, so reminder edits cannot race a save
                        // that is in flight.
                        val locked = busy || saving || recording || requestingMic
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("开启定时提示", modifier = Modifier.weight(1f))
                            Switch(checked = enabled, onCheckedChange = { enabled = it }, enabled = !locked)
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = !daily, onClick = { daily = false }, enabled = !locked)
                            Text("按间隔")
                            RadioButton(selected = daily, onClick = { daily = true }, enabled = !locked)
                            Text("每天定时")
                        }
                        if (!daily) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                intervalPresets.forEach { minutes ->
                                    RadioButton(
                                        selected = !customInterval && interval == minutes.toString(),
                                        onClick = {
                                            customInterval = false
                                            interval = minutes.toString()
                                        },
                                        enabled = !locked,
                                    )
                                    Text("$minutes 分钟")
                                }
                                // Switching to custom keeps the current interval text, so the
                                // custom field starts from the last preset.
                                RadioButton(selected = customInterval, onClick = { customInterval = true }, enabled = !locked)
                                Text("自定义")
                            }
                            if (customInterval) {
                                OutlinedTextField(
                                    value = interval,
                                    onValueChange = { interval = it.filter(Char::isDigit) },
                                    label = { Text("间隔（分钟）") },
                                    enabled = !locked,
                                    singleLine = true,
                                )
                            }
                        } else {
                            times.forEachIndexed { index, time ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(time, modifier = Modifier.weight(1f))
                                    TextButton(
                                        onClick = {
                                            val parts = time.split(":")
                                            val hour = parts.getOrNull(0)?.toIntOrNull() ?: 9
                                            val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
                                            TimePickerDialog(context, { _, pickedHour, pickedMinute ->
                                                times = times.toMutableList().also {
                                                    // The captured index selects which entry is
                                                    // replaced. The picker runs in 24-hour mode, so a
                                                    // pick of 7 and 5 is stored as "07:05".
                                                    it[index] = "%02d:%02d".format(pickedHour, pickedMinute)
                                                }
                                            }, hour, minute, true).show()
                                        },
                                        enabled = !locked,
                                    ) { Text("修改") }
                                    // The delete button only appears while more than one time
                                    // exists, so deleting from here cannot empty the list.
                                    if (times.size > 1) {
                                        TextButton(
                                            onClick = { times = times.filterIndexed { other, _ -> other != index } },
                                            enabled = !locked,
                                        ) { Text("删除") }
                                    }
                                }
                            }
                            // Each added entry starts at 09:00; duplicate times are not prevented.
                            TextButton(onClick = { times = times + "09:00" }, enabled = !locked) { Text("添加时间") }
                        }
                    }
                    VoiceTab.Recordings -> StandSubpageSection("录制或上传声音") {
                        val hasRecording = value?.optBoolean("hasRecording") == true
                        Text(if (hasRecording) "已上传我的录音" else "还没有上传录音", style = MaterialTheme.typography.bodySmall)
                        if (recording) {
                            Text("正在录音 $recordedSeconds 秒")
                            Row(
                                modifier = Modifier.fillMaxWidth().height(36.dp),
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                recordingLevels.forEach { level ->
                                    Box(
                                        Modifier
                                            .weight(1f)
                                            .height((2f + level * 34f).dp)
                                            .background(MaterialTheme.colorScheme.primary),
                                    )
                                }
                            }
                            Button(onClick = { finishRecording(upload = true) }, modifier = Modifier.fillMaxWidth()) {
                                Text("停止并上传")
                            }
                            OutlinedButton(onClick = { finishRecording(upload = false) }, modifier = Modifier.fillMaxWidth()) {
                                Text("放弃录音")
                            }
                        } else {
                            Button(
                                onClick = {
                                    requestingMic = true
                                    microphonePermission.launch(Manifest.permission.RECORD_AUDIO)
                                },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !busy && !requestingMic,
                            ) { Text("开始录音") }
                            OutlinedButton(
                                onClick = { picker.launch("audio/*") },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !busy && !requestingMic,
                            ) { Text("上传音频文件") }
                        }
                    }
                }
                // The notice and the save button below both recompute isDirty on every
                // composition.
                Text(
                    if (isDirty()) {
                        "你有未保存的设置。请保持站架联网；提示音不会直接触发出粮。"
                    } else {
                        "当前设置已保存。请保持站架联网；提示音不会直接触发出粮。"
                    },
                    style = MaterialTheme.typography.bodySmall,
                )
                // Enabled only with unsaved changes and while no other action runs, which matches
                // the guards inside save.
                Button(
                    onClick = { save() },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    enabled = isDirty() && !busy && !saving && !recording && !requestingMic,
                ) { Text("保存") }
            }
        }
    }
}
