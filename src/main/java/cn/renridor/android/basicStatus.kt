package cn.renridor.android

import org.json.JSONObject

/** A basic stand's "feeding" or "weighing" status from its report; offline or unreported shows as such. */
internal fun basicStatus(state: JSONObject, function: String): String {
    if (state.opt("online") != true) return "离线"
    val reported = state.optJSONObject("reported") ?: return "等待同步"
    return if (function == "feeding") {
        if (reported.optBoolean("feedingActive")) "正在出粮" else "待机"
    } else {
        if (reported.optBoolean("bluetoothWeighing")) "正在称重" else "可称重"
    }
}
