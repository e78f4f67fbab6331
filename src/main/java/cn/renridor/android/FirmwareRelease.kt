/*
 * Renders the firmware section of a device detail screen inside a Column: the current version, the
 * target or available version, update progress or a failure hint, release notes and an update
 * button. All inputs are precomputed by the caller. The composable writes back only through three
 * state holders: it increments `refresh`, sets `dialogRelease` to the chosen release, and reads
 * `busy` to disable both buttons while work is in flight.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
internal fun ColumnScope.FirmwareRelease(
    pending: Boolean,
    task: JSONObject?,
    ota: JSONObject?,
    release: JSONObject?,
    failed: Boolean,
    progress: StandOtaProgress,
    report: JSONObject,
    completed: Boolean,
    notes: String,
    refresh: MutableIntState,
    busy: MutableState<Boolean>,
    deviceState: MutableState<JSONObject>,
    error: MutableState<String?>,
    dialogRelease: MutableState<JSONObject?>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = "当前版本",
            color = standMuted,
            fontSize = 14.sp,
        )
        TextButton(
            onClick = {
                refresh.intValue = refresh.intValue + 1
            },
            enabled = !busy.value,
        ) {
            DeviceDetailButtonLabel(pending)
        }
    }
    // `optString` returns an empty string for a missing key, so a device without a label falls
    // back to the report's version, and then to "—".
    val current = deviceState.value.optString("firmwareVersionLabel").ifBlank {
        report.optString("version", "—")
    }
    Text(
        text = current,
        color = standText,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
    )
    if (pending) {
        // Prefers the task's displayVersion, then the task's version, and consults the OTA object
        // only when `task` itself is null.
        Text(
            "正在更新至 ${
                task?.optString("displayVersion", task.optString("version"))
                    ?: ota?.optString("version")
            }",
            fontSize = 14.sp,
        )
    } else if (release != null) {
        Text(
            "可用版本：${release.optString("displayVersion", release.optString("version"))}",
            fontSize = 14.sp,
        )
    }
    // A failure keeps the label visible after `pending` clears, shown in a separate color and with
    // no progress bar.
    if (pending || failed) {
        Text(
            text = progress.label,
            color = if (failed) Color(0xFF984B32) else standText,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (!failed) {
            if (progress.indeterminate) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = standGreen,
                )
            } else {
                // A null percent draws no bar at all; for example, 45 becomes 0.45 of the bar's
                // width.
                progress.percent?.let { percent ->
                    LinearProgressIndicator(
                        progress = { percent / 100f },
                        modifier = Modifier.fillMaxWidth(),
                        color = standGreen,
                    )
                }
            }
        }
        val hint = if (failed) {
            // Maps the device's reported OTA error code to a user hint; a missing or unrecognized
            // code falls through to the generic network hint.
            when (report.optString("otaError")) {
                "ota_partition" -> "设备不支持安装此更新，请联系售后"
                "ota_journal" -> "设备无法保存更新记录，请联系售后"
                "ota_boot_interrupted" -> "更新被中断，请保持通电并联系售后"
                "ota_boot_health" -> "更新后设备自检未通过，请联系售后"
                "ota_memory_low" -> "设备可用内存不足，已保留原版本，请稍后重试"
                "ota_http" -> "固件下载连接失败，请检查网络后重试"
                "ota_range" -> "固件续传失败，请重新发起更新"
                "ota_timeout" -> "固件下载中断，请检查网络后重试"
                "ota_header" -> "固件与设备不匹配，请联系售后"
                "ota_flash" -> "固件写入失败，请保持供电并重试"
                "ota_hash" -> "固件校验未通过，请重新下载"
                "ota_activate" -> "固件启动校验未通过，已保留原版本"
                else -> "请检查网络后重试"
            }
        } else {
            "请保持站架通电联网。"
        }
        Text(
            text = hint,
            color = standMuted,
            fontSize = 12.sp,
        )
    } else if (completed && report.optString("state") == "FAULT") {
        Text(
            text = "更新已完成，设备故障仍需处理",
            color = standMuted,
            fontSize = 12.sp,
        )
    } else if (release == null && !deviceState.value.optBoolean("_cached")) {
        Text(
            text = DeviceProtocol.firmwareSummary(deviceState.value, !error.value.isNullOrBlank()),
            color = standMuted,
            fontSize = 12.sp,
        )
    }
    // org.json can yield the literal text "null" for a JSON null, so that value is excluded along
    // with blank notes.
    if (notes.isNotBlank() && notes != "null") {
        StandFold("更新内容") {
            DeviceDetailNotes(notes)
        }
    }
    if (!pending && release != null) {
        // A non-null result is the reason updating is blocked; the button below repeats the same
        // check to stay disabled.
        val updateBlocked = DeviceProtocol.updateBlocked(deviceState.value)
        if (updateBlocked != null) {
            Text(
                text = updateBlocked,
                color = Color(0xFF947343),
                fontSize = 12.sp,
            )
        }
        StandPrimaryButton(
            onClick = { dialogRelease.value = release },
            enabled = !busy.value && DeviceProtocol.updateBlocked(deviceState.value) == null,
        ) {
            DeviceDetailPrimaryLabel(failed)
        }
    }
}
