/*
 * Holds remembered state for a performance preview on a Pixel 6 profile: selected tab type, device
 * count, error flag, open detail id and refresh count.
 */
package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "性能验证 · 800 台", showBackground = true, device = Devices.PIXEL_6)
@Composable
internal fun DevicePerformancePreview() {
    val type = remember { mutableStateOf("smart_stand") }
    // The count starts at 200 devices.
    val count = remember { mutableIntStateOf(200) }
    val error = remember { mutableStateOf(false) }
    // Null means no detail is open.
    val detail = remember { mutableStateOf<Int?>(null) }
    val refreshed = remember { mutableIntStateOf(0) }
}
