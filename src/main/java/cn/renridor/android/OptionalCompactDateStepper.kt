/*
 * Renders an optional date as one row that switches layout on [selected]. Unset, the whole row
 * asks the caller to select it. Set, the row shows the ISO date, opens the picker when tapped, and
 * is followed by three text actions. It holds no state, so every change goes out through the two
 * callbacks and shows only when the caller passes new values back.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * 可选的日期：未选时只显示 [emptyLabel]，点按后选上；选上后点日期打开日历，‹ › 前后移一天，“清除”取消选择。
 */
@Composable
internal fun OptionalCompactDateStepper(
    title: String,
    emptyLabel: String,
    selected: Boolean,
    date: LocalDate,
    onSelectedChange: (Boolean) -> Unit,
    onDateChange: (LocalDate) -> Unit,
) {
    // Read here during composition, because the click lambda below runs outside composition and
    // cannot read a CompositionLocal.
    val context = LocalContext.current
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        if (!selected) {
            Row(Modifier.weight(1f).appClickable { onSelectedChange(true) }.padding(vertical = 10.dp)) {
                Text(title, Modifier.weight(1f), color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(emptyLabel, color = PkTheme.primaryGreen, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        } else {
            Row(
                Modifier.weight(1f).appClickable {
                    // The picker gets date.toString() in ISO yyyy-MM-dd form, and its result goes
                    // back through LocalDate.parse, so it must return that same format or parsing
                    // throws.
                    showEditRecordDatePicker(context, date.toString(), EditRecordDateMode.Date) { onDateChange(LocalDate.parse(it)) }
                }.padding(vertical = 10.dp),
            ) {
                Text(title, Modifier.weight(1f), color = PkTheme.secondaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(date.toString(), color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
            // The arrows step from the date passed in, so the last day of a month plus one rolls
            // into the next month. Clearing only reports false and leaves [date] with the caller.
            listOf("‹" to { onDateChange(date.minusDays(1)) }, "›" to { onDateChange(date.plusDays(1)) }, "清除" to { onSelectedChange(false) })
                .forEach { (text, action) ->
                    Text(text, Modifier.appClickable(onClick = action).padding(horizontal = 8.dp, vertical = 10.dp), color = PkTheme.primaryGreen, fontSize = 14.sp)
                }
        }
    }
}
