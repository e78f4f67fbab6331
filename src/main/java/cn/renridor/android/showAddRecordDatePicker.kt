/*
 * Bridges the platform date dialog to LocalDate values.
 */
package cn.renridor.android

import android.app.DatePickerDialog
import android.content.Context
import java.time.LocalDate

/** 系统日期选择对话框，从 [initialDate] 开始。 */
internal fun showAddRecordDatePicker(context: Context, initialDate: LocalDate, onDatePicked: (LocalDate) -> Unit) {
    // The dialog counts months from 0, so March is passed in as 2, and a returned 2 becomes 3.
    DatePickerDialog(
        context,
        { _, year, month, day -> onDatePicked(LocalDate.of(year, month + 1, day)) },
        initialDate.year, initialDate.monthValue - 1, initialDate.dayOfMonth,
    ).show()
}
