/*
 * Lists feeding events from feedingHistory as rows labelled by trigger, state and completion
 * count, after a note that the counts reflect servo actions.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import org.json.JSONObject

class StandFeedingHistorySection(
    private val stateJson: MutableState<JSONObject>,
    private val feedingHistory: MutableState<JSONObject>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Text("完成次数表示舵机动作完成，并非实际粮粒检测。", color = standMuted, fontSize = 12.sp)
        if (stateJson.value.has("events") && objects(feedingHistory.value, "events").isEmpty()) Text("还没有喂食记录", color = standMuted)
        objects(feedingHistory.value, "events").forEach { event ->
            StandDataRow(if(event.optInt("source") in 1..8)"定时喂食" else "手动喂食", deviceStateLabel(event.optString("state")))
            // With autoOutlet set, completed 2 of target 3 is shown in portions (份); otherwise it
            // is shown in servo actions.
            Text("完成 ${event.optInt("completed")} / ${event.optInt("target")} ${if(event.optBoolean("autoOutlet"))"份" else "次动作"}", color = standMuted, fontSize = 12.sp)
            HorizontalDivider(color = Color(0xFFEDF2EE))
        }
    }
}
