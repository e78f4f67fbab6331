/*
 * Shows the detail panel for the selected device. It finds the device by id and passes it to
 * StandOverviewHero with fixed, inert arguments. A button closes the panel by clearing the
 * selection.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

@Composable
private fun ColumnScope.DevicePerformanceDetailContent(
    devices: List<JSONObject>,
    detail: MutableState<Int?>,
) {
    Text("性能验证设备 ${detail.value}")
    // Throws NoSuchElementException when no device id matches, including when detail is null.
    val device = devices.first { it.getInt("id") == detail.value }
    StandOverviewHero(
        device = device,
        displayName = "性能验证设备 ${detail.value}",
        expanded = false,
        isLightPeriod = false,
        lightRemaining = "",
        onTtsTest = {},
        onTtsChange = {},
    )
    // A null selection is the signal to close the panel.
    TextButton(onClick = { detail.value = null }) { Text("关闭") }
}
