/*
 * Picks the stop button label by precedence: a stop still being sent outranks a stop awaiting
 * stand confirmation, otherwise the plain stop-feeding text.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.DeviceDetailStopLabel(stopping: Boolean, submittingStop: MutableState<Boolean>) {
    Text(
        when {
            submittingStop.value -> "正在发送停止…"
            stopping -> "等待站架确认停止…"
            else -> "停止喂食"
        },
    )
}
