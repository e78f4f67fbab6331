/*
 * Draws one transaction card in the expense list. The category, description and date/parrot line
 * are on the left, and the signed amount with edit and delete links is on the right. Edit and
 * delete only call back; the caller decides what they open.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一条收支记录：类别、说明、日期与鹦鹉、带符号的金额，以及编辑和删除。 */
@Composable
internal fun ExpenseTransactionRow(item: ExpenseTransactionItem, onEdit: () -> Unit, onDelete: () -> Unit) {
    GlassCard(cornerRadius = 14.dp, contentPadding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Falls back to the raw category value when categoryText is null.
                Text(item.categoryText ?: item.category, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // The description line is left out entirely when it is null or blank.
                item.description?.takeIf { it.isNotBlank() }?.let { Text(it, color = PkTheme.secondaryText, fontSize = 13.sp) }
                // Date and parrot name are joined with " · ", and whichever is null is dropped.
                // With both null the line renders empty.
                Text(
                    listOfNotNull(item.date, item.parrotName).joinToString(" · "),
                    color = PkTheme.hintText,
                    fontSize = 12.sp,
                )
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The sign comes only from isIncome and is put in front of currencyText(amount).
                // Income is green and expense purple, the same colors the trend chart uses.
                Text(
                    (if (item.isIncome) "+" else "-") + currencyText(item.amount),
                    color = if (item.isIncome) Color(0xFF16A34A) else Color(0xFF7C3AED),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Both links only invoke the callbacks. Nothing here asks for confirmation
                    // before onDelete.
                    Text("编辑", Modifier.appClickable(onClick = onEdit).padding(6.dp), color = PkTheme.infoBlue, fontSize = 13.sp)
                    Text("删除", Modifier.appClickable(onClick = onDelete).padding(6.dp), color = PkTheme.sick, fontSize = 13.sp)
                }
            }
        }
    }
}
