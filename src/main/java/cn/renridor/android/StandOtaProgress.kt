/*
 * Turns a device status report into the OTA progress shown to the user: a label, an optional whole
 * percent, a spinner flag and a detail line. An unmatched report is reduced to the waiting state,
 * and a failed status takes precedence over the delayed flag and every stage.
 */
package cn.renridor.android

import org.json.JSONObject

data class StandOtaProgress(
    val label: String,
    val percent: Int?,
    val indeterminate: Boolean,
    val detail: String,
)

internal fun standOtaProgress(
    report: JSONObject,
    matched: Boolean,
    confirmationDelayed: Boolean = false,
): StandOtaProgress {
    val stage = if (matched) report.optString("otaStage") else ""
    val failed = matched && report.optString("otaStatus") == "failed"
    val rawProgress = report.opt("otaProgress") as? Number
    // Only whole percentages between 0 and 100 from a matched report count as progress
    val progress = rawProgress?.toDouble()
        ?.takeIf { matched && !it.isInfinite() && !it.isNaN() && it in 0.0..100.0 && it % 1.0 == 0.0 }
        ?.toInt()
    /**
     * Missing or zero progress counts as incomplete, so percent becomes null and the bar becomes
     * indeterminate. For example, otaProgress 42.5 is rejected above and ends up here, while 42
     * with stage downloading yields percent 42 and no spinner.
     */
    val progressIncomplete = !failed && (progress == null || progress == 0)
    return StandOtaProgress(
        label = when {
            !matched -> "等待设备接收更新"
            failed -> "更新失败"
            confirmationDelayed -> "更新结果尚未确认"
            stage == "downloading" -> "正在下载固件"
            stage == "verifying" -> "正在校验固件"
            stage == "rebooting" -> "正在重启，等待设备确认"
            else -> "正在下载并安装"
        },
        percent = progress.takeUnless { progressIncomplete },
        indeterminate = !failed && (progressIncomplete || stage == "verifying" || stage == "rebooting"),
        detail = when {
            failed -> "请检查网络后重试"
            !matched -> "请保持设备供电和联网，等待设备接收更新任务。"
            confirmationDelayed -> "尚未收到更新后的运行状态，请保持供电和联网，稍后刷新查看结果。"
            stage == "rebooting" -> "下载和校验已完成，设备正在重启，请勿断电。"
            stage == "verifying" -> "下载已完成，正在校验并准备安装，请勿断电。"
            progressIncomplete -> "请保持站架供电和联网。"
            else -> "下载完成不代表安装成功，需等待设备重启并确认。"
        },
    )
}
