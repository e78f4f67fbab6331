/*
 * A text button that sets the adding flag to true when tapped and stays disabled while the busy
 * flag is true.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.SmartDevicesScreenAddButton(adding: MutableState<Boolean>, busy: MutableState<Boolean>) {
    TextButton(
        onClick = { adding.value = true },
        enabled = !busy.value,
        content = { Text("添加") }
    )
}
