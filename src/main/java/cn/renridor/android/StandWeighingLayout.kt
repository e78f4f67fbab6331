/*
 * Builds the weighing screen in Jetpack Compose: a header with a banner and an optional
 * reward-status line, and a scale card that shows the weight and status and wires the start, tare
 * and exit buttons to callbacks from the caller. The card keeps no state of its own, because the
 * caller passes every value and enabled flag. The caller's record controls are slotted between the
 * start and tare buttons. A preview keeps mode, selected bird and saved flag in remembered state,
 * and uses the preparing flag to disable controls and show placeholder readings.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable fun StandWeighingHeader(connection: String, rewardStatus: String) {
    StandVisualBanner("智能体重秤", connection, R.drawable.stand_ui_weighing_bird)
    // The status line is skipped for blank text, so an empty or whitespace-only string adds no
    // empty row.
    if (rewardStatus.isNotBlank()) Text(rewardStatus, color = standMuted, fontSize = 12.sp, lineHeight = 19.sp)
}

@Composable fun StandScaleCard(
    mode: String,
    onMode: (String) -> Unit,
    modeEnabled: Boolean,
    weight: String,
    status: String,
    startEnabled: Boolean,
    onStart: () -> Unit,
    tareEnabled: Boolean,
    onTare: () -> Unit,
    exitEnabled: Boolean,
    onExit: () -> Unit,
    notice: String = "",
    basic: Boolean = false,
    started: Boolean = false,
    recordContent: @Composable ColumnScope.() -> Unit,
) {
    StandSubpageSection("") {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("当前体重", color = standMuted, fontSize = 16.sp)
            Row(verticalAlignment = Alignment.Bottom) {
                Text(weight, color = standText, fontSize = 76.sp, fontWeight = FontWeight.Bold)
                Text(" g", color = standGreen, fontSize = 20.sp, modifier = Modifier.padding(bottom = 9.dp))
            }
            Text(
                status,
                color = standMuted,
                fontSize = 12.sp,
                lineHeight = 19.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
        // In basic mode the perch/tray switch is hidden, so onMode is never offered to the user.
        if (!basic) {
            StandSegments(
                listOf("perch" to "站杆", "tray" to "底盘"),
                mode,
                enabled = modeEnabled,
                onSelect = onMode,
            )
        }
        // Once started is true the button stays disabled whatever startEnabled says, and its label
        // changes, so a second start cannot be triggered.
        StandPrimaryButton(onStart, enabled = startEnabled && !started) {
            Text(if (started) "称重已开始" else "开始称重")
        }
        // The caller's record controls render here, between start and tare, in the same section.
        recordContent()
        StandSecondaryButton(onTare, enabled = tareEnabled) {
            Text("去皮置零")
        }
        StandSecondaryButton(onExit, enabled = exitEnabled) {
            Text("退出称重模式")
        }
        if (notice.isNotBlank()) {
            Text(notice, color = Color(0xFF984B32), fontSize = 12.sp, lineHeight = 20.sp)
        }
    }
}

@Composable fun StandWeighingLayoutPreview(
    network: Boolean = false,
    preparing: Boolean = false,
) {
    // The mode starts at "perch", so the first segment is selected on first composition.
    var mode by remember { mutableStateOf("perch") }
    var selected by remember { mutableIntStateOf(0) }
    var saved by remember { mutableStateOf(false) }
    DevicePage("智能体重秤", false, true, {}, null) {
        StandWeighingHeader(
            if (network) "联网称重" else "蓝牙已连接",
            if (preparing) "正在暂停自动奖励，等待设备确认…" else "自动奖励已暂停，退出后自动恢复",
        )
        // With preparing true, every enabled flag passed is false and the weight shows a dash, so
        // nothing can be pressed until preparation ends.
        StandScaleCard(mode, { mode = it }, !preparing, if (preparing) "—" else "104.5", if (preparing) "等待称重数据" else "读数稳定", !preparing, {}, !preparing, {}, !preparing, {}) {
            val birds = listOf(JSONObject().put("id", 1).put("name", "小太阳"), JSONObject().put("id", 2).put("name", "青豆"))
            // Choosing a bird clears saved, so the save button is enabled again for the new
            // choice.
            StandBirdPicker(birds, selected, !preparing, { selected = it; saved = false })
            // selected starts at 0, so saving stays disabled until the picker reports a value
            // above 0.
            StandPrimaryButton({ saved = true }, enabled = selected > 0 && !preparing && !saved) {
                Text(if (saved) "已加入健康档案" else "保存本次体重")
            }
        }
    }
}
