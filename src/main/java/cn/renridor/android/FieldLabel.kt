/*
 * Draws a field's label text in the muted stand colour at 13 sp.
 */
package cn.renridor.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** 输入框的标签文字。 */
@Composable
internal fun FieldLabel(text: String) {
    Text(text, color = standMuted, fontSize = 13.sp)
}
