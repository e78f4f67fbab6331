/*
 * Lays out the selected egg's details in one glass card, top to bottom: expected hatch date, month
 * calendar, candling and turning summaries, advice for selectedDate, the log form, and the
 * existing logs. The card holds no state. Every field value comes from the caller, and every edit,
 * submit, cancel, log edit, log delete, date pick and month move goes back through a callback.
 * isEditingLog only changes the form's wording and shows a cancel chip. isSubmitting disables the
 * submit button and every log chip.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/** 选中蛋的详情：预计出雏、孵化日历、所选日期的建议、日志表单和每日日志。 */
@Composable
internal fun IncubationDetailCard(
    selectedEgg: IncubationEgg,
    selectedLogs: List<IncubationLogItem>,
    selectedCalendar: IncubationCalendarPayload,
    selectedAdvice: IncubationAdvicePayload,
    selectedDate: String,
    displayedMonth: LocalDate,
    logTemperature: String,
    logHumidity: String,
    logNotes: String,
    logCandling: Boolean,
    isEditingLog: Boolean,
    isSubmitting: Boolean,
    onTemperatureChange: (String) -> Unit,
    onHumidityChange: (String) -> Unit,
    onNotesChange: (String) -> Unit,
    onCandlingChange: (Boolean) -> Unit,
    onSubmitLog: () -> Unit,
    onCancelEdit: () -> Unit,
    onEditLog: (IncubationLogItem) -> Unit,
    onDeleteLog: (IncubationLogItem) -> Unit,
    onSelectDate: (String) -> Unit,
    onMoveMonth: (Int) -> Unit,
    modifier: Modifier,
) {
    // Formats an advice range as "name low–high unit", printing "?" for a missing bound. When a
    // target exists, it appends "，目标 target unit". Every number is formatted by trimRecordDouble.
    val range = { name: String, unit: String, value: IncubationRange ->
        "$name ${value.low?.let(::trimRecordDouble) ?: "?"}–${value.high?.let(::trimRecordDouble) ?: "?"}$unit" +
            (value.target?.let { "，目标 ${trimRecordDouble(it)}$unit" } ?: "")
    }
    GlassCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SectionTitle(title = "${selectedEgg.displayLabel} · 孵化日历", subtitle = selectedEgg.displaySpeciesName)
            // The expected hatch date uses the same rule as the calendar's hatch mark: the latest
            // date in calendarDates. Nothing is shown when that list is empty.
            selectedCalendar.calendarDates.maxOrNull()?.let {
                Text("预计出雏：$it", color = PkTheme.primaryGreen, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            IncubationCalendarMonth(displayedMonth, selectedCalendar, selectedLogs, selectedDate, onSelectDate, onMoveMonth)
            if (selectedCalendar.candlingDates.isNotEmpty()) {
                // Sorting ISO date strings puts them in date order before joining, so the line
                // does not depend on the payload's order.
                Text("照蛋日：${selectedCalendar.candlingDates.sorted().joinToString("、")}", color = PkTheme.infoBlue, fontSize = 13.sp)
            }
            if (selectedCalendar.turningDates.isNotEmpty()) {
                val turning = selectedCalendar.turningDates.sorted()
                // Turning days are summarised as the first and last sorted date plus a count. The
                // line reads as one span even if the dates have gaps.
                Text("翻蛋日：${turning.first()} 至 ${turning.last()}，共 ${turning.size} 天", color = PkTheme.warningOrange, fontSize = 13.sp)
            }
            // The day number is appended only when the advice carries a dayIndex.
            Text(
                "$selectedDate 的建议" + (selectedAdvice.dayIndex?.let { " · 第 $it 天" } ?: ""),
                color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
            selectedAdvice.temperatureRange?.let { Text(range("温度", "℃", it), color = PkTheme.secondaryText, fontSize = 13.sp) }
            selectedAdvice.humidityRange?.let { Text(range("湿度", "%", it), color = PkTheme.secondaryText, fontSize = 13.sp) }
            // shouldTurn has three states: null hides the line, and true or false picks the
            // wording. The candling line, by contrast, appears only when shouldCandle is exactly
            // true.
            selectedAdvice.shouldTurn?.let { Text(if (it) "需要翻蛋" else "无需翻蛋", color = PkTheme.secondaryText, fontSize = 13.sp) }
            if (selectedAdvice.shouldCandle == true) Text("今天照蛋", color = PkTheme.infoBlue, fontSize = 13.sp)
            selectedAdvice.tips.forEach { Text("· $it", color = PkTheme.secondaryText, fontSize = 13.sp) }
            Text(
                if (isEditingLog) "编辑 $selectedDate 的日志" else "记录 $selectedDate 的日志",
                color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                Box(Modifier.weight(1f)) { SmartHomeTextInput("温度（℃）", "例如 37.5", logTemperature, KeyboardType.Decimal, onValueChange = onTemperatureChange) }
                Box(Modifier.weight(1f)) { SmartHomeTextInput("湿度（%）", "例如 55", logHumidity, KeyboardType.Decimal, onValueChange = onHumidityChange) }
            }
            TeamTextInput(label = "日志备注", placeholder = "例如 已翻蛋 3 次", value = logNotes, onValueChange = onNotesChange)
            // Tapping anywhere on the row flips logCandling. The Switch reports its own new value
            // through the same callback.
            Row(Modifier.fillMaxWidth().appClickable { onCandlingChange(!logCandling) }, verticalAlignment = Alignment.CenterVertically) {
                Text("本次已照蛋", Modifier.weight(1f), color = PkTheme.primaryText, fontSize = 14.sp)
                Switch(checked = logCandling, onCheckedChange = onCandlingChange)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    // The button stays visible while isSubmitting is true but cannot be pressed.
                    PrimaryButton(text = if (isEditingLog) "保存日志" else "添加日志", enabled = !isSubmitting, onClick = onSubmitLog)
                }
                if (isEditingLog) IncubationActionChip("取消编辑", PkTheme.secondaryText, !isSubmitting, onCancelEdit)
            }
            Text("每日日志（${selectedLogs.size}）", color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            selectedLogs.forEach { log ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Column(Modifier.weight(1f)) {
                        // listOfNotNull drops readings that are absent, so the joined line has no
                        // empty parts. A log with only a date and a temperature reads as "date ·
                        // temperature℃".
                        val readings = listOfNotNull(
                            log.logDate,
                            log.temperatureC?.let { "${trimRecordDouble(it)}℃" },
                            log.humidityPct?.let { "${trimRecordDouble(it)}%" },
                            "照蛋".takeIf { log.hasCandling },
                        )
                        Text(readings.joinToString(" · "), color = PkTheme.primaryText, fontSize = 13.sp)
                        // Blank notes are skipped the same way as null ones.
                        log.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = PkTheme.hintText, fontSize = 12.sp) }
                    }
                    // Both chips hand the whole log item back, so the caller decides which record
                    // to edit or delete.
                    IncubationActionChip("编辑", PkTheme.infoBlue, !isSubmitting) { onEditLog(log) }
                    IncubationActionChip("删除", PkTheme.sick, !isSubmitting) { onDeleteLog(log) }
                }
            }
        }
    }
}
