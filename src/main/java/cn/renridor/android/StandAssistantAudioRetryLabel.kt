/*
 * Chooses the retry label text from the manual flag.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.StandAssistantAudioRetryLabel(manual: MutableState<Boolean>) {
    // Reading manual.value during composition makes a change to it recompose and swap the label.
    Text(if (manual.value) "读取中…" else "重试")
}
