/*
 * Renders a stand-feeder troubleshooting section inside a column: a button that navigates to servo
 * trim, a toggle that reveals a checklist, and a guarded one-cycle feeding test. All state is
 * hoisted MutableState owned by the caller, so changes here are seen by the caller. The test runs
 * in this order: open the checklist, tick the checkbox, confirm the dialog, send the action
 * request, then apply the result. The feeding key marks a start as pending from the moment it is
 * sent until the callback clears it.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.json.JSONObject

@Composable
internal fun ColumnScope.DeviceDetailStandFoldContent(
    navigation: SnapshotStateList<String>,
    path: String,
    state: MutableState<JSONObject>,
    rewardBluetooth: AndroidDeviceBluetooth,
    feedingReport: JSONObject,
    busy: MutableState<Boolean>,
    troubleshooting: MutableState<Boolean>,
    inspectionReady: MutableState<Boolean>,
    feedingKey: MutableState<String?>,
    requestedCycles: MutableIntState,
    requestedAutoOutlet: MutableState<Boolean>,
    cycles: MutableState<String>,
    error: MutableState<String?>,
    confirm: MutableState<StandConfirmation?>,
    navigate: (String) -> Unit,
    action: (String, JSONObject, (JSONObject) -> Unit) -> Unit,
    apply: (JSONObject) -> Unit,
    trimLabel: @Composable RowScope.() -> Unit,
    troubleshootingLabel: @Composable RowScope.() -> Unit,
    startFeedingLabel: @Composable RowScope.() -> Unit,
) {
    StandSecondaryButton(onClick = remember(navigation) {
        {
            navigate("servo-trim")
        }
    }, content = trimLabel)
    // Each toggle also resets inspectionReady, so reopening the checklist requires ticking the
    // checkbox again.
    TextButton(onClick = remember {
        {
            troubleshooting.value = !troubleshooting.value
            inspectionReady.value = false
        }
    }, content = troubleshootingLabel)
    if (troubleshooting.value) {
        Text("1 · 先断电，检查余粮、结块与出料口堵塞。仅清理可触及的残粮，不要强行转动机构或拆卸舵机。")
        Text("2 · 装回干燥部件并加粮，让鸟离开、手指与工具远离机构，再接通电源等待上线。设备可能按原有设置自动出粮。")
        Row {
            Checkbox(inspectionReady.value, remember {
                {
                    inspectionReady.value = it
                }
            })
            Text("已完成检查，装回部件，并在设备旁观察")
        }
        Text("3 · 按已保存的位置执行一次动作，计入手动喂食记录。请现场确认实际出粮。")
        // The click only stores a StandConfirmation, and the request runs from its callback. That
        // callback rechecks the conditions because state can change while the dialog is open.
        StandPrimaryButton(onClick = remember(path, state, rewardBluetooth, action, apply) {
            {
                confirm.value = StandConfirmation(
                    "单次出料检查",
                    "开始喂食",
                    "请留在设备旁观察。按已保存的位置执行一次出料，动作完成不代表实际出粮正常。"
                ) {
                    // A single feed cycle is only sent after the on-site inspection and while no start is pending.
                    if (inspectionReady.value && feedingKey.value == null) {
                        // A fresh request key marks the start as pending. Both the enabled
                        // expression and the recheck above block a second start until the callback
                        // clears it.
                        feedingKey.value = FeedingStartIdentity.create().requestKey(true)
                        // Writes the single-cycle parameters into shared state: requestedCycles 1,
                        // auto outlet off and cycles text "1".
                        requestedCycles.intValue = 1
                        requestedAutoOutlet.value = false
                        cycles.value = "1"
                        action(
                            "$path/feeding/start",
                            JSONObject().put("cycles", 1).put("requestKey", feedingKey.value)
                        ) {
                            // feedingKey returns to null only here, so the button stays disabled
                            // until action delivers a result.
                            apply(it)
                            feedingKey.value = null
                        }
                    } else {
                        error.value = "请完成现场检查，并等待设备状态更新且空闲后重试"
                    }
                }
            }
        }, enabled = !busy.value && inspectionReady.value && feedingKey.value == null && !rewardBluetooth.metadata.optBoolean("feedingActive") && !feedingReport.optBoolean("active") && state.value.isNull("command"), content = startFeedingLabel)
        // This closing advice is shown only while the checklist is expanded.
        Text("仍不出粮、出现异响或卡住，请断电并联系售后，提供设备信息和现场照片或视频。不要反复执行检查；仅位置偏差时可使用出料位置微调。")
    }
}
