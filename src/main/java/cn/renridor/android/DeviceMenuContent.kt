/*
 * Builds the device dropdown's single entry, which is disabled while busy. remember keys the click
 * handler on more, onDelete and device, so a new DeleteClick is built only when one of those
 * changes, not when busy does.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

internal class DeviceMenuContent(
    private val more: MutableState<Boolean>,
    private val onDelete: (JSONObject) -> Unit,
    private val device: JSONObject,
    private val busy: Boolean,
) {
    @Composable
    fun ColumnScope.Content() {
        DropdownMenuItem(
            text = { Text("\u5220\u9664") },
            onClick = remember(more, onDelete, device) { DeleteClick(onDelete, device, more) },
            enabled = !busy,
        )
    }
}
