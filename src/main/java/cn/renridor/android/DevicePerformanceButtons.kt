/*
 * Adds two text buttons to a row that drive preview state: one switches the device count, the
 * other toggles the error flag.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

@Composable
private fun RowScope.DevicePerformanceButtons(
    count: MutableIntState,
    error: MutableState<Boolean>,
) {
    // Any nonzero count, not only 200, goes back to 0.
    TextButton(onClick = { count.intValue = if (count.intValue == 0) 200 else 0 }) { Text("切换数量 0/200") }
    TextButton(onClick = { error.value = !error.value }) { Text("错误条") }
}
