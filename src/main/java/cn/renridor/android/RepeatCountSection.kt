/*
 * Draws a repeat-count stepper inside a Compose column and, once more than one repeat is chosen, a
 * repeat-gap picker below it. Every value is a MutableState holder owned by the caller, so this
 * section reads and writes the same state the rest of the screen sees. The minus and plus buttons
 * both go through changeRepeat with a delta of -1 or +1, while the gap button opens a dropdown
 * filled by GapMenuContent. Upper limits are read from the JSONObject in value on each
 * recomposition, and the stepper buttons and gap picker are disabled while busy, recording or
 * requestingMic is true.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
private fun ColumnScope.RepeatCountSection(
    busy: MutableState<Boolean>,
    recording: MutableState<Boolean>,
    requestingMic: MutableState<Boolean>,
    value: MutableState<JSONObject>,
    repeatCount: MutableState<Int>,
    pendingRepeatCount: MutableState<Int>,
    repeatGapSeconds: MutableState<Int>,
) {
    // Any one of the three flags locks the controls, and because these are State reads, flipping
    // one recomposes the section and updates every enabled check below.
    val controlsEnabled = !busy.value && !recording.value && !requestingMic.value
    val primary = MaterialTheme.colorScheme.primary
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weight lets the label take whatever width the fixed 144dp pill leaves over.
        Text("播放次数", modifier = Modifier.weight(1f))
        Row(
            modifier = Modifier
                .width(144.dp)
                .background(primary.copy(alpha = 0.08f), RoundedCornerShape(50)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decrement is enabled only above 1, so at a count of 2 it works and at 1 it greys
            // out, which stops this button from going below one.
            TextButton(
                onClick = {
                    changeRepeat(
                        busy = busy,
                        recording = recording,
                        requestingMic = requestingMic,
                        value = value,
                        repeatCount = repeatCount,
                        pendingRepeatCount = pendingRepeatCount,
                        delta = -1,
                    )
                },
                modifier = Modifier
                    .width(48.dp)
                    .height(48.dp)
                    .semantics { contentDescription = "减少播放次数" },
                enabled = controlsEnabled && repeatCount.value > 1,
                contentPadding = PaddingValues(0.dp),
            ) {
                Text("−", style = MaterialTheme.typography.titleLarge)
            }
            VerticalDivider(
                modifier = Modifier.height(24.dp),
                color = primary.copy(alpha = 0.18f),
            )
            // The weight fills the space between the two 48dp buttons and their dividers, and the
            // text shows repeatCount rather than pendingRepeatCount.
            Text(
                text = "${repeatCount.value} 次",
                modifier = Modifier.weight(1f),
                color = primary,
                textAlign = TextAlign.Center,
            )
            VerticalDivider(
                modifier = Modifier.height(24.dp),
                color = primary.copy(alpha = 0.18f),
            )
            // Increment is capped by maxRepeatCount from the JSON, which falls back to 1 when the
            // key is absent and so leaves the button disabled; with a limit of 3 it is enabled at
            // counts 1 and 2 and disabled at 3.
            TextButton(
                onClick = {
                    changeRepeat(
                        busy = busy,
                        recording = recording,
                        requestingMic = requestingMic,
                        value = value,
                        repeatCount = repeatCount,
                        pendingRepeatCount = pendingRepeatCount,
                        delta = 1,
                    )
                },
                modifier = Modifier
                    .width(48.dp)
                    .height(48.dp)
                    .semantics { contentDescription = "增加播放次数" },
                enabled = controlsEnabled &&
                    repeatCount.value < (value.value?.optInt("maxRepeatCount", 1) ?: 1),
                contentPadding = PaddingValues(0.dp),
            ) {
                Text("+", style = MaterialTheme.typography.titleLarge)
            }
        }
    }
    // A gap only falls between repeats, so this whole block appears only while the count is above
    // 1.
    if (repeatCount.value > 1) {
        HorizontalDivider(
            color = primary.copy(alpha = 0.12f),
        )
        // A zero limit means the stand firmware cannot set a repeat gap.
        val maxGap = value.value?.optInt("maxRepeatGapSeconds") ?: 0
        if (maxGap > 0) {
            // The flag is remembered inside this branch, so it is discarded whenever the branch
            // leaves composition, for instance when the count drops back to 1.
            val menuExpanded = remember { mutableStateOf(false) }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text("重复间隔", modifier = Modifier.weight(1f))
                // The Box gives the DropdownMenu this button as its anchor.
                Box(contentAlignment = Alignment.TopStart) {
                    TextButton(
                        onClick = { menuExpanded.value = true },
                        modifier = Modifier
                            .width(144.dp)
                            .height(48.dp)
                            .background(primary.copy(alpha = 0.08f), RoundedCornerShape(50))
                            .semantics { contentDescription = "重复间隔 ${repeatGapSeconds.value} 秒" },
                        enabled = controlsEnabled,
                    ) {
                        GapButtonContent(repeatGapSeconds)
                    }
                    // Because expanded is ANDed with controlsEnabled, a menu left open when busy
                    // turns true hides without clearing menuExpanded, and it shows again once the
                    // controls are enabled.
                    DropdownMenu(
                        expanded = menuExpanded.value && controlsEnabled,
                        onDismissRequest = { menuExpanded.value = false },
                    ) {
                        // Receives maxGap, which is always positive here, along with the shared
                        // menu flag and gap state.
                        GapMenuContent(maxGap, menuExpanded, repeatGapSeconds)
                    }
                }
            }
            // This hint appears only when the JSON reports a positive gap limit.
            Text(
                text = "每段播完后等待，试听和定时提醒都适用",
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            Text(
                text = "升级站架固件后可设置重复间隔",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
