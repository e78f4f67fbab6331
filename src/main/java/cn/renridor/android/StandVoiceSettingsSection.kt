/*
 * Renders a reminder-settings block in Jetpack Compose that reads and writes state holders passed
 * in by its caller. A master switch decides whether anything else is shown. When it is on, a
 * segmented choice picks between daily fixed times and a repeating interval. Daily times are
 * edited through the platform TimePickerDialog and kept as "HH:MM" strings. The interval is either
 * a preset or free text in a field. Every control is disabled while any of the four busy, saving,
 * recording or microphone-request flags is set.
 */
package cn.renridor.android

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Keeps no reminder data of its own: each field is a state holder owned by the caller, so edits
 * here are seen there and the caller's changes recompose this block. Only the dropdown's open flag
 * is created locally.
 */
private class StandVoiceSettingsSection(
    private val busy: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
    private val recording: MutableState<Boolean>,
    private val requestingMic: MutableState<Boolean>,
    private val enabled: MutableState<Boolean>,
    private val daily: MutableState<Boolean>,
    private val times: MutableState<List<String>>,
    private val context: Context,
    private val customInterval: MutableState<Boolean>,
    private val interval: MutableState<String>,
    private val intervalPresets: List<Int>,
) {
    /**
     * Declared as an operator extension on ColumnScope so the block can be invoked from inside a
     * caller's Column, which lets the inner Row use weight.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Derived once per composition and reused as the enabled flag of every control below, so
        // all of them lock and unlock together.
        val controlsEnabled = !busy.value && !saving.value && !recording.value && !requestingMic.value
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFFF0EAFF), RoundedCornerShape(20.dp))
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    "定时提醒",
                    style = MaterialTheme.typography.titleMedium,
                )
                Text("按你的节奏，轻声提醒它", color = standMuted)
            }
            Switch(
                checked = enabled.value,
                onCheckedChange = { enabled.value = it },
                modifier = Modifier.semantics { contentDescription = "定时提醒" },
                enabled = controlsEnabled,
            )
        }

        // With the switch off, only the header row is drawn; the daily flag, times and interval
        // keep their values for when it is turned back on.
        if (enabled.value) {
            StandSegments(
                listOf(false to "每隔一段时间", true to "每天固定时间"),
                daily.value,
                controlsEnabled,
                false,
            ) { if (daily.value != it) daily.value = it }
            if (daily.value) {
                Text("提醒时间 · 北京时间", style = MaterialTheme.typography.bodySmall)
                // At a font scale of 1.5 or more, time buttons are laid out two per row instead of
                // four, so the larger text still fits.
                val pickerColumns = if (LocalDensity.current.fontScale >= 1.5f) 2 else 4
                Column(
                    Modifier
                        .widthIn(max = 336.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Chunks indices rather than values so each cell knows its position for
                    // editing and removal. For example, five times with four columns give rows
                    // [0,1,2,3] and [4].
                    times.value.indices.chunked(pickerColumns).forEach { row ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            row.forEach { index ->
                                val value = times.value[index]
                                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                    TextButton(
                                        onClick = {
                                            val (selectedHour, selectedMinute) = value.split(":")
                                                .map { it.toInt() }
                                            TimePickerDialog(
                                                context,
                                                { _, hour, minute ->
                                                    if (index in times.value.indices) {
                                                        // Builds and assigns a new list rather than changing
                                                        // the old one in place, so the state holder sees a
                                                        // new value and triggers recomposition; the format
                                                        // with Locale.ROOT keeps two ASCII digits, e.g. hour
                                                        // 7 and minute 5 become "07:05".
                                                        times.value = times.value.toMutableList().also {
                                                            it[index] = "%02d:%02d".format(
                                                                Locale.ROOT,
                                                                hour,
                                                                minute,
                                                            )
                                                        }
                                                    }
                                                },
                                                selectedHour,
                                                selectedMinute,
                                                true,
                                            ).show()
                                        },
                                        modifier = Modifier
                                            .padding(top = 4.dp, end = 6.dp)
                                            .fillMaxWidth()
                                            .heightIn(min = 48.dp),
                                        enabled = controlsEnabled,
                                        shape = RoundedCornerShape(12.dp),
                                        colors = ButtonDefaults.textButtonColors(
                                            containerColor =
                                                Color(0xFFF2ECFA),
                                            contentColor = Color(0xFF67429A),
                                        ),
                                        contentPadding = PaddingValues(0.dp),
                                    ) {
                                        Text(value)
                                    }
                                    // The remove button appears only while two or more times
                                    // exist, so this UI cannot empty the list.
                                    if (times.value.size > 1) {
                                        IconButton(
                                            onClick = {
                                                times.value = times.value.filterIndexed { timeIndex, _ ->
                                                    timeIndex != index
                                                }
                                            },
                                            Modifier
                                                .align(Alignment.TopEnd)
                                                .size(24.dp),
                                            enabled = controlsEnabled,
                                        ) {
                                            Icon(
                                                Icons.Rounded.Remove,
                                                contentDescription = "删除第 ${index + 1} 个提醒时间",
                                            )
                                        }
                                    }
                                }
                            }
                            // Pads a short last row with weighted spacers so its cells keep the
                            // same width as full rows; in the five-time example, the row [4] gets
                            // three spacers.
                            repeat(pickerColumns - row.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
                // The button is enabled only while fewer than eight times exist, so at most seven
                // of the 24 whole-hour candidates are taken when it is clicked and first always
                // finds one. With ["09:00", "10:00"] the new entry is "11:00"; once 23:00 is used
                // the search wraps to "00:00" through "08:00".
                TextButton(
                    onClick = {
                        // First whole hour from 09:00 on that is not yet in the list
                        val candidates = (9..32).map { "%02d:00".format(Locale.ROOT, it % 24) }
                        val next = candidates.first { it !in times.value }
                        times.value = times.value + next
                    },
                    enabled = controlsEnabled && times.value.size < 8,
                ) { Text("+ 添加时间") }
            } else {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("提醒间隔", Modifier.weight(1f))
                    // The minute field is shown only in custom mode; otherwise the menu button's
                    // label alone shows the current interval.
                    if (customInterval.value) {
                        OutlinedTextField(
                            value = interval.value,
                            onValueChange = { interval.value = it },
                            Modifier
                                .width(70.dp)
                                .semantics { contentDescription = "自定义分钟数" },
                            enabled = controlsEnabled,
                            keyboardOptions =
                                KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                        )
                        Text("分钟")
                    }
                    // Remembered inside the interval branch, so switching to daily mode and back
                    // starts with the menu closed.
                    val menuOpen = remember { mutableStateOf(false) }
                    Box(Modifier, contentAlignment = Alignment.TopStart) {
                        TextButton(
                            onClick = { menuOpen.value = true },
                            Modifier
                                .height(48.dp)
                                .background(
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
                                    RoundedCornerShape(50),
                                ),
                            enabled = controlsEnabled,
                        ) {
                            // In custom mode the label stays on the custom option because the
                            // typed value is already shown in the field beside it.
                            Text(
                                if (customInterval.value) "自定义…"
                                else "${interval.value} 分钟",
                            )
                        }
                        // Tying expansion to controlsEnabled hides an open menu as soon as a busy
                        // flag turns on. menuOpen stays true, so the menu reappears when the
                        // controls are enabled again.
                        DropdownMenu(
                            menuOpen.value && controlsEnabled,
                            onDismissRequest = { menuOpen.value = false },
                        ) {
                            // Choosing a preset stores its number as text and leaves custom mode,
                            // which removes the minute field.
                            intervalPresets.forEach {
                                DropdownMenuItem(
                                    text = { Text("$it 分钟") },
                                    onClick = {
                                        interval.value = it.toString()
                                        customInterval.value = false
                                        menuOpen.value = false
                                    },
                                )
                            }
                            // Entering custom mode keeps the current interval text as the field's
                            // starting value and falls back to "30" only when that text is blank.
                            DropdownMenuItem(
                                text = { Text("自定义…") },
                                onClick = {
                                    customInterval.value = true
                                    interval.value = interval.value.ifBlank { "30" }
                                    menuOpen.value = false
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
