/*
 * Edits a feeding plan through state holders owned by the caller. Every control writes straight
 * into those holders, and each one is disabled while busy. Portion limits come from the config,
 * unless the dual outlet is on, in which case they are fixed at 1 to 2 per cycle. Saving happens
 * elsewhere; this editor only shows planError.
 */
package cn.renridor.android

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

/**
 * The feeding plan editor: time (picked in a TimePickerDialog), weekdays (bit 0 = Monday), portions,
 * the dual outlet and whether the plan runs; planError shows why the last save failed.
 */
@Composable
internal fun FeedingPlanEditor(
    context: Context,
    enabled: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    time: MutableState<String>,
    days: MutableIntState,
    cycles: MutableState<String>,
    autoOutlet: MutableState<Boolean>,
    config: MutableState<JSONObject>,
    planError: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TextButton({
            // The time is split at the colon. An unparsable hour defaults to 8 and an unparsable
            // minute to 0, so "07:30" opens at 7:30 and "ab:cd" opens at 8:00.
            val hour = time.value.substringBefore(":").toIntOrNull() ?: 8
            val minute = time.value.substringAfter(":").toIntOrNull() ?: 0
            // The dialog runs in 24-hour mode, and the picked time is written back zero-padded, so
            // 7 and 5 become "07:05".
            TimePickerDialog(context, { _, h, m -> time.value = "%02d:%02d".format(h, m) }, hour, minute, true).show()
        }, enabled = !busy.value) { Text("时间 ${time.value}", fontSize = 18.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            listOf("一", "二", "三", "四", "五", "六", "日").forEachIndexed { index, day ->
                val bit = 1 shl index
                // XOR flips just this day's bit. For example, days 1 (Monday only) with a tap on 三
                // (bit value 4) becomes 5.
                FilterChip(days.intValue and bit != 0, { days.intValue = days.intValue xor bit }, { Text(day) }, enabled = !busy.value)
            }
        }
        // Non-numeric cycles count as 1. The minimum and maximum per cycle come from the config's
        // minPieces and maxPieces, which default to 1 and 2, unless the dual outlet is on.
        StandFeedingPortion(
            cycles.value.toIntOrNull() ?: 1,
            !busy.value,
            if (autoOutlet.value) 1 else config.value.optInt("minPieces", 1),
            if (autoOutlet.value) 2 else config.value.optInt("maxPieces", 2),
        ) { cycles.value = it.toString() }
        StandSettingRow("自动组合单孔、双孔", "") { StandSwitch(autoOutlet.value, { autoOutlet.value = it }, enabled = !busy.value) }
        StandSettingRow("启用计划", "") { StandSwitch(enabled.value, { enabled.value = it }, enabled = !busy.value) }
        // The error line is shown only when planError is non-empty, and it sits under all the
        // controls.
        if (planError.value.isNotEmpty()) Text(planError.value, color = Color(0xFF984B32), fontSize = 12.sp)
    }
}
