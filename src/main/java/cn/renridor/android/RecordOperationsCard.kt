package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 记录的操作轨迹：谁在何时做了什么，每项修改从旧值到新值。 */
@Composable
internal fun RecordOperationsCard(operations: List<RecordOperationItem>, modifier: Modifier) {
    GlassCard(modifier, cornerRadius = 18.dp) {
        Text("操作记录", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        if (operations.isEmpty()) Text("暂无操作记录", color = PkTheme.hintText, fontSize = 13.sp)
        operations.forEach { operation ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.padding(top = 10.dp)) {
                val operator = operation.operatorNickname ?: operation.operatorName ?: operation.operatorUsername ?: "未知用户"
                val action = RECORD_OPERATION_ACTIONS[operation.action] ?: operation.action
                Text("$operator $action", color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                operation.createdAt?.let { Text(it.replace('T', ' ').take(16), color = PkTheme.hintText, fontSize = 12.sp) }
                operation.changes.forEach { (field, change) ->
                    val unit = change.unit.orEmpty()
                    Text(
                        "${RECORD_FIELD_LABELS[field] ?: field}：${change.fromValue?.plus(unit) ?: "无"} → ${change.toValue?.plus(unit) ?: "无"}",
                        color = PkTheme.secondaryText, fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

private val RECORD_OPERATION_ACTIONS = mapOf("create" to "创建了记录", "update" to "修改了记录", "complete" to "结束了繁殖", "nest_removal" to "确认了掏窝")

private val RECORD_FIELD_LABELS = mapOf(
    "feeding_time" to "记录时间", "record_time" to "记录时间", "record_date" to "记录时间", "cleaning_time" to "记录时间",
    "feed_type" to "食物类型", "amount" to "分量", "health_status" to "健康状态", "weight" to "体重", "description" to "描述",
    "notes" to "备注", "cleaning_types" to "清洁类型", "male_parrot" to "公鸟", "female_parrot" to "母鸟", "mating_date" to "配对日期",
    "egg_laying_date" to "产蛋日期", "egg_count" to "产蛋数量", "expected_hatch_date" to "预计出壳日",
    "expected_nest_removal_date" to "预计掏窝日", "hatch_lead_days" to "出壳提前提醒天数", "nest_removal_lead_days" to "掏窝提前提醒天数",
    "hatching_date" to "孵化日期", "chick_count" to "幼鸟数量", "success_rate" to "成功率", "photos" to "照片数",
    "completed_date" to "结束日期", "nest_removal_completed_date" to "掏窝日期",
)
