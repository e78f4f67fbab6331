package cn.renridor.android

import androidx.compose.runtime.Composable

/** 掏窝提醒的时间：开为掏窝当天提醒，关为提前 2 天。 */
@Composable
internal fun NestRemovalReminderTiming(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    EditRecordToggleRow("掏窝当天提醒（关闭则提前2天）", checked, onCheckedChange)
}
