/*
 * Builds one month's cells as a flat list and renders it as rows of seven, with month navigation
 * above. Blank cells at the front put day 1 under its Monday-first weekday column. Every match
 * compares ISO strings from LocalDate.toString(), so calendar dates, log dates and selectedDate
 * must be in yyyy-MM-dd form. No state is kept: onMoveMonth receives -1 or 1, and onSelectDate
 * receives the tapped cell's date string.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 孵化日历的一个月（周一开始）：孵化期内的日子着色，标出照蛋、翻蛋和预计出雏（孵化期最后一天），
 * 点一天即选中它。
 */
@Composable
internal fun IncubationCalendarMonth(
    month: LocalDate,
    calendar: IncubationCalendarPayload,
    logs: List<IncubationLogItem>,
    selectedDate: String,
    onSelectDate: (String) -> Unit,
    onMoveMonth: (Int) -> Unit,
) {
    // Normalising to day 1 means any date within the month can be passed as month.
    val first = month.withDayOfMonth(1)
    // The earliest date in calendarDates is taken as the incubation start and the latest as the
    // hatch day. With an empty list both are null, so no cell gets a day index or a hatch mark.
    val start = calendar.calendarDates.minOrNull()?.let(LocalDate::parse)
    val hatch = calendar.calendarDates.maxOrNull()
    val today = LocalDate.now().toString()
    // take(10) keeps only the yyyy-MM-dd prefix, so a log date that carries a time still matches
    // its day.
    val logDates = logs.mapNotNull { it.logDate?.take(10) }.toSet()
    // The blank cell's null day shows no number, and its null dateText keeps the cell from being
    // tapped.
    val blank = IncubationCalendarDay(null, null, null, false, false, false, false, false, false, false)
    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday. A month starting on Wednesday (3)
    // therefore gets 2 blank cells, and one starting on Sunday gets 6.
    val days = List(first.dayOfWeek.value - 1) { blank } + (1..first.lengthOfMonth()).map { day ->
        val date = first.withDayOfMonth(day)
        val text = date.toString()
        val incubating = text in calendar.calendarDates
        IncubationCalendarDay(
            day = day,
            dateText = text,
            dayIndex = start?.takeIf { incubating }?.let { ChronoUnit.DAYS.between(it, date).toInt() },
            hasLog = text in logDates,
            isIncubating = incubating,
            isToday = text == today,
            isSelected = text == selectedDate,
            isHatchDay = text == hatch,
            isCandlingDay = text in calendar.candlingDates,
            isTurningDay = text in calendar.turningDates,
        )
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            IncubationActionChip("上月", PkTheme.secondaryText, true) { onMoveMonth(-1) }
            Text("${first.year}年${first.monthValue}月", color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            IncubationActionChip("下月", PkTheme.secondaryText, true) { onMoveMonth(1) }
        }
        Row(Modifier.fillMaxWidth()) {
            listOf("一", "二", "三", "四", "五", "六", "日").forEach {
                Text(it, Modifier.weight(1f), color = PkTheme.hintText, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
        // chunked(7) leaves the last week short when the cells run out. For example, 2 blanks plus
        // 31 days make 33 cells, so the last row has 5 cells.
        days.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                week.forEach { day ->
                    val shape = RoundedCornerShape(8.dp)
                    Column(
                        Modifier.weight(1f).height(42.dp).clip(shape).background(day.background)
                            .then(if (day.isSelected) Modifier.border(2.dp, PkTheme.infoBlue, shape) else Modifier)
                            .appClickable(enabled = day.dateText != null) { day.dateText?.let(onSelectDate) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        day.day?.let { Text("$it", color = day.foreground, fontSize = 13.sp) }
                        // A cell shows at most one mark, checked in the order hatch, candling,
                        // turning. A hatch day that is also a turning day shows "出雏".
                        val mark = when {
                            day.isHatchDay -> "出雏"
                            day.isCandlingDay -> "照蛋"
                            day.isTurningDay -> "翻蛋"
                            else -> null
                        }
                        mark?.let { Text(it, color = day.foreground, fontSize = 9.sp) }
                    }
                }
                // Spacers with the same weight fill the short last row, so its cells stay as wide
                // as those in full weeks. In the 33-cell example, 2 spacers are added.
                repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
