/*
 * Draws one row of the food type list and the divider placed between rows. Taps are reported back
 * to the caller through onClick for editing and onDelete for removal.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 食物类型的一行：名称、分类和单位；自定义的可点开编辑或删除，系统内置的只显示。 */
@Composable
internal fun FeedTypeManagementRow(item: FeedTypeItem, typeLabel: String, onClick: () -> Unit, onDelete: () -> Unit) {
    // A null isCustom counts as custom. Only an explicit false marks a built-in type, which turns
    // off the row click and shows "系统" instead of the delete action.
    val custom = item.isCustom != false
    Row(Modifier.fillMaxWidth().appClickable(enabled = custom, onClick = onClick).padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.name, color = PkTheme.primaryText, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // A missing unit falls back to "g", so a seed type with no unit reads "谷物种子 · g".
            Text("$typeLabel · ${item.unit ?: "g"}", color = PkTheme.secondaryText, fontSize = 12.sp)
        }
        if (custom) {
            Text("删除", Modifier.appClickable(onClick = onDelete).padding(8.dp), color = PkTheme.sick, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        } else {
            Text("系统", color = PkTheme.hintText, fontSize = 12.sp)
        }
    }
}

/** 食物类型行之间的分隔线。 */
@Composable
internal fun FeedTypeManagementDivider() = HorizontalDivider(color = PkTheme.border)
