package cn.renridor.android

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.LocalDateTime

/** 日期（或日期加时间）字段；点按打开系统的日期、时间选择框，选定的值为 yyyy-MM-dd（HH:mm）。 */
@Composable
internal fun EditRecordDatePickerField(label: String?, value: String, mode: EditRecordDateMode, onValueChange: (String) -> Unit) {
    val context = LocalContext.current
    Column(
        Modifier.fillMaxWidth().border(1.dp, PkTheme.border, RoundedCornerShape(12.dp))
            .appClickable { showEditRecordDatePicker(context, value, mode, onValueChange) }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        label?.let { Text(it, color = PkTheme.secondaryText, fontSize = 12.sp, fontWeight = FontWeight.Medium) }
        Text(value.ifBlank { "请选择" }, color = if (value.isBlank()) PkTheme.hintText else PkTheme.primaryText, fontSize = 15.sp)
    }
}

/** 从 [value]（不能解析时从现在）开始选日期；DateTime 时接着选时间。 */
internal fun showEditRecordDatePicker(context: Context, value: String, mode: EditRecordDateMode, onPicked: (String) -> Unit) {
    val text = value.trim().replace('T', ' ')
    val start = runCatching { LocalDateTime.parse(text.take(16).replace(' ', 'T')) }.getOrNull()
        ?: runCatching { LocalDate.parse(text.take(10)).atStartOfDay() }.getOrNull()
        ?: LocalDateTime.now()
    DatePickerDialog(context, { _, year, month, day ->
        val date = LocalDate.of(year, month + 1, day)
        if (mode == EditRecordDateMode.Date) onPicked(date.toString())
        else TimePickerDialog(context, { _, hour, minute -> onPicked("$date %02d:%02d".format(hour, minute)) }, start.hour, start.minute, true).show()
    }, start.year, start.monthValue - 1, start.dayOfMonth).show()
}
