package cn.renridor.android

import org.json.JSONObject

/**
 * Checked in order: connection unknown, offline, no fresh report, a reported error (the only
 * warning), firmware update, feeding in motion, then the basic stand or the effective reward
 * setting. A cached state is read through its "_displayStatus" when it has one.
 */
internal fun presentStandHome(value: JSONObject): StandHomePresentation {
    val status = if (value.optBoolean("_cached")) value.optJSONObject("_displayStatus") ?: value else value
    val online = status.opt("online") as? Boolean
        ?: return StandHomePresentation("正在确认连接", "暂未获取到站架状态")
    if (!online) return StandHomePresentation("离线", "站架未联网，请检查电源和 Wi-Fi")
    // Only a literal false marks the report stale, as on the detail page.
    val reported = status.optJSONObject("reported")
    if (reported == null || status.opt("reportFresh") == false) {
        return StandHomePresentation("等待同步", "站架在线，正在等待最新状态")
    }
    val error = reported.optString("error")
    if (error.isNotBlank()) return StandHomePresentation("设备异常", "站架报告异常：$error", true)
    if (reported.optString("state") == "OTA") return StandHomePresentation("正在更新固件", "更新完成前请勿断电")
    if (reported.optBoolean("feedingActive") ||
        reported.optString("state") in listOf("FILLING", "DISPENSING", "RETURNING")
    ) {
        return StandHomePresentation("正在出粮", "出粮完成后恢复待机")
    }
    if (DeviceProtocol.isBasicStand(status)) return StandHomePresentation("在线", "站杆称重可用")
    return if (DeviceProtocol.effectiveEnabled(status)) {
        StandHomePresentation("自动奖励已启用", "站架在线，按设置自动奖励")
    } else {
        StandHomePresentation("自动奖励已停用", "站架在线，自动奖励未开启")
    }
}
