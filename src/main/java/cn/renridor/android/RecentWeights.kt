package cn.renridor.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** The weighings the stand saved lately ("recent": parrotName, weight, measuredAt), newest first. */
@Composable
internal fun RecentWeights(state: MutableState<JSONObject>) {
    val recent = objects(state.value, "recent")
    if (recent.isEmpty()) StandRecordEmpty("暂无自动记录")
    recent.forEach {
        StandDataRow("${it.optString("parrotName")} · ${displayDeviceTime(it.optString("measuredAt"))}", "${it.optString("weight")} g")
    }
}
