/*
 * Renders release notes as muted text lines, dropping blank lines and trimming each remaining one.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** A release's notes, one line each. */
@Composable
internal fun DeviceDetailNotes(notes: String) {
    notes.lines().filter { it.isNotBlank() }.forEach { Text(it.trim(), color = standMuted, fontSize = 13.sp, lineHeight = 20.sp) }
}
