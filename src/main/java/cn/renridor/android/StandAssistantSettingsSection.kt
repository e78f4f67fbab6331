/*
 * Renders four voice-permission switches in a Compose column, each reading its boolean from the
 * shared config JSON and only reporting toggles through the change callback, never editing config
 * itself. The caller must update config.value for a switch to visibly move, and clear busy to
 * unlock them.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.json.JSONObject

// Voice permission toggles; each switch hands its config key to change(), and all are locked while busy.
@Composable
fun ColumnScope.StandAssistantSettingsSection(
    config: MutableState<JSONObject>,
    busy: MutableState<Boolean>,
    change: (key: String, enabled: Boolean) -> Unit
) {
    Row {
        Text("允许语音喂食与停止", Modifier.weight(1f))
        // optBoolean yields false for a missing or non-boolean key, so an empty config shows every
        // switch off.
        Switch(
            checked = config.value.optBoolean("feedingEnabled"),
            onCheckedChange = { checked ->
                change("feedingEnabled", checked)
            },
            enabled = !busy.value
        )
    }
    // Placed right after the feeding switch, warning that other voices may trigger commands and
    // that dispensed portions are estimates.
    Text("附近的人或模仿人声的鹦鹉可能触发指令。每份按站架出粮量估算，出粮不代表鹦鹉已吃下。")
    // Care and schedule rows render identically, so one loop over key-label pairs builds both.
    for ((key, label) in listOf(
        "careEnabled" to "允许语音保存照护记录",
        "scheduleEnabled" to "允许语音管理定时喂食"
    )) {
        Row {
            Text(label, Modifier.weight(1f))
            Switch(
                checked = config.value.optBoolean(key),
                onCheckedChange = { checked ->
                    change(key, checked)
                },
                enabled = !busy.value
            )
        }
    }
    // Explains that revoking schedule permission leaves saved plans intact.
    Text("计划按北京时间每天或每周重复，可在定时喂食查看。关闭管理权限不会取消已保存计划；删除计划不会停止已开始的喂食。")
    Row {
        Text("喂食前口头确认", Modifier.weight(1f))
        Switch(
            checked = config.value.optBoolean("requireConfirmation"),
            onCheckedChange = { checked ->
                change("requireConfirmation", checked)
            },
            enabled = !busy.value
        )
    }
}
