/*
 * Shows a refresh-failure notice and an error message with a retry button. The two checks are
 * independent, so both can appear at once.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class DeviceListStatusContent(
    private val listRefreshFailed: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val refresh: MutableIntState
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        if (listRefreshFailed.value) {
            Text("设备列表暂未更新。请检查手机网络后刷新。", color = standMuted, fontSize = 12.sp)
        }
        // Copying the state into a local value lets the null check smart-cast it.
        val message = error.value
        if (message != null) {
            Text(message, color = Color(0xFFAF442B))
            // Retry only bumps the counter and does not clear the error here.
            TextButton(
                onClick = {
                    refresh.intValue = refresh.intValue + 1
                }
            ) {
                Text("重试")
            }
        }
    }
}
