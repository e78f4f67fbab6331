/*
 * Shows the servo-trim row, which opens the `servo-trim` screen only when there are no unsaved
 * edits, nothing is busy and the state is not cached.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun DeviceDetailPageContent.DeviceDetailServoTrimSection(columnScope: ColumnScope) {
    val servoTrimEnabled = !dirty && !busy && !state.optBoolean("_cached")
    val openServoTrim = remember(navigation) { { navigate("servo-trim") } }
    StandSettingRow("出料位置微调", "出料孔没对齐？在这里轻松调整", enabled = servoTrimEnabled, onClick = openServoTrim)
}
