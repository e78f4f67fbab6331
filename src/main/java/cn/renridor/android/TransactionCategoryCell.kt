/*
 * Shows one category as a rounded cell with its title and, below it, either a delete action or a
 * fixed system label, chosen by item.isCustom. What deletion does is left to onDelete.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一个收支类别：内置类别显示其中文名且不能删除，自定义类别可删除。 */
@Composable
internal fun TransactionCategoryCell(item: TransactionCategoryItem, modifier: Modifier = Modifier, onDelete: () -> Unit) {
    // Any type other than "income" is treated as expense when looking up built-in titles.
    val kind = if (item.type == "income") ExpenseEntryKind.Income else ExpenseEntryKind.Expense
    // A built-in category's name is matched against the choice ids of its kind. With no match, the
    // raw name is shown, as it is for custom categories.
    val title = if (item.isCustom) item.name else transactionCategoryChoices(kind).firstOrNull { it.id == item.name }?.title ?: item.name
    Column(
        modifier.background(PkTheme.unknownBackground, RoundedCornerShape(12.dp)).padding(vertical = 12.dp, horizontal = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(title, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        if (item.isCustom) {
            Text("删除", Modifier.appClickable(onClick = onDelete).padding(horizontal = 8.dp), color = PkTheme.sick, fontSize = 12.sp)
        } else {
            Text("系统", color = PkTheme.hintText, fontSize = 12.sp)
        }
    }
}
