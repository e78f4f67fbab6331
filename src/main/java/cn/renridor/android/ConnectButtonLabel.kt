/*
 * Draws the content of the connect button from shared state. It shows a spinner and progress text
 * while busy, and otherwise one of two labels depending on whether there is already something to
 * continue.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.json.JSONObject

/**
 * savedForTarget is fixed when the label is built, while the three holders are read on each
 * composition.
 */
internal class ConnectButtonLabel(
    private val savedForTarget: Boolean,
    private val busy: MutableState<Boolean>,
    private val completionHint: MutableState<String>,
    private val claimedDevice: MutableState<JSONObject?>,
) {
    @Composable
    operator fun invoke(row: RowScope) {
        // The spinner is sized and coloured to sit inline before the text, with a gap after it.
        if (busy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(10.dp))
        }
        val label =
            if (busy.value) {
                // If the hint is empty or only whitespace, a default connecting message is shown
                // instead.
                completionHint.value.ifBlank { "正在连接…" }
            } else if (!savedForTarget && claimedDevice.value == null) {
                "连接并添加"
            } else {
                "继续添加"
            }
        Text(label)
    }
}
