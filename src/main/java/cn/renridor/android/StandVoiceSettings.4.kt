/*
 * Shows recording progress for a voice sample and provides small helpers that write into Compose
 * state. RecordingWaveform takes a list of levels and an elapsed second count from its caller. It
 * paints a tinted card with a status label, an elapsed/limit timer, one vertical bar per level and
 * a hint line. Each standVoiceSettingsSet function assigns one value to a MutableState, so
 * composables reading that state recompose after the call.
 */
package cn.renridor.android

import android.media.MediaRecorder
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 * Recording length limit in seconds; it is shown as the right-hand figure of the timer label.
 */
internal const val MAX_VOICE_RECORDING_SECONDS = 10

// Live level bars and elapsed time shown while a voice sample is being recorded.
@Composable
private fun RecordingWaveform(bars: List<Float>, elapsedSeconds: Int) {
    val primary = MaterialTheme.colorScheme.primary
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(primary.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("录音中", color = primary, style = MaterialTheme.typography.labelLarge)
            // Both numbers are zero-padded to two digits after a fixed "00:", so elapsedSeconds 7
            // gives "00:07 / 00:10"; minutes are never computed from the seconds.
            Text(
                "00:%02d / 00:%02d".format(elapsedSeconds, MAX_VOICE_RECORDING_SECONDS),
                color = primary,
                style = MaterialTheme.typography.labelMedium
            )
        }
        Canvas(modifier = Modifier.fillMaxWidth().height(60.dp)) {
            // Each level gets an equal slice of the canvas width; an empty list draws nothing
            // because the loop body never runs.
            val barWidth = size.width / bars.size
            bars.forEachIndexed { index, level ->
                val height = 3.dp.toPx() + (size.height - 6.dp.toPx()) * level
                val half = height / 2f
                // Each bar is centred vertically and within its slice, and its opacity grows with
                // index (0.3 at index 0, 0.8 at index 34). The stroke leaves a 3dp gap between
                // bars but never drops below 1px.
                drawLine(
                    color = primary.copy(alpha = index / 68f + 0.3f),
                    start = Offset(barWidth * (index + 0.5f), size.height / 2f - half),
                    end = Offset(barWidth * (index + 0.5f), size.height / 2f + half),
                    strokeWidth = (barWidth - 3.dp.toPx()).coerceAtLeast(1f),
                    cap = StrokeCap.Round
                )
            }
        }
        Text(
            "轻声说一句，它会记住你的声音",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Each setter only replaces ref.value with the given value, null included where the type allows
 * it.
 */
private fun standVoiceSettingsSetJson7(ref: MutableState<JSONObject?>, value: JSONObject?) { ref.value = value }
private fun standVoiceSettingsSetTab13(ref: MutableState<VoiceTab>, value: VoiceTab) { ref.value = value }
private fun standVoiceSettingsSetString19(ref: MutableState<String>, value: String) { ref.value = value }
private fun standVoiceSettingsSetStringList25(ref: MutableState<List<String>>, value: List<String>) { ref.value = value }
private fun standVoiceSettingsSetString28(ref: MutableState<String>, value: String) { ref.value = value }
private fun standVoiceSettingsSetString37(ref: MutableState<String>, value: String) { ref.value = value }
private fun standVoiceSettingsSetFloatList53(ref: MutableState<List<Float>>, value: List<Float>) { ref.value = value }
/**
 * Recorder, file and job references are stored as state too; these setters only swap the reference
 * and do not stop, release or cancel anything themselves.
 */
private fun standVoiceSettingsSetRecorder56(ref: MutableState<MediaRecorder?>, value: MediaRecorder?) { ref.value = value }
private fun standVoiceSettingsSetFile59(ref: MutableState<File?>, value: File?) { ref.value = value }
private fun standVoiceSettingsSetJob62(ref: MutableState<Job?>, value: Job?) { ref.value = value }
private fun standVoiceSettingsSetJob68(ref: MutableState<Job?>, value: Job?) { ref.value = value }
private fun standVoiceSettingsSetInt77(ref: MutableState<Int?>, value: Int?) { ref.value = value }
private fun standVoiceSettingsSetString80(ref: MutableState<String>, value: String) { ref.value = value }
private fun standVoiceSettingsSetString83(ref: MutableState<String>, value: String) { ref.value = value }
