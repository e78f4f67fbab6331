package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import org.json.JSONObject

/**
 * Row for leaving firmware testing. A tap only sets confirmTesting; the exit itself happens
 * wherever that flag is observed.
 */
@Composable
internal fun ColumnScope.FirmwareTesting(
    busy: MutableState<Boolean>,
    state: MutableState<JSONObject>,
    confirmTesting: MutableState<Boolean>,
) {
    // Same gate as the auto-update switch: disabled while busy or when state has _cached set.
    val enabled = !busy.value && !state.value.optBoolean("_cached")
    // No keys are compared, so the handler is created once and then reused. It captures only
    // confirmTesting.
    val onClick = remember { { confirmTesting.value = true } }
    StandSettingRow("退出固件测试", "退出后只接收正式版，不会自动降级。", enabled = enabled, onClick = onClick)
}
