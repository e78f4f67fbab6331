/*
 * Shows today's checklist card with a done-out-of-total counter, then one of three bodies, checked
 * in order. With no parrots it shows an add-parrot prompt, with no items an empty notice, and
 * otherwise one row per item. Completed rows are drawn greyed with a tick; open rows pass their
 * item to onChecklistAction.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 今日任务清单：未完成的一项点开它的操作；没有鹦鹉时先引导添加。 */
@Composable
internal fun HomeTodayChecklistSection(
    items: List<TodayChecklistItem>,
    hasParrots: Boolean,
    onAddParrot: () -> Unit,
    onChecklistAction: (TodayChecklistItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    GlassCard(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("今日任务", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // Completed items are counted against all items, so 2 done of 5 reads "2/5". The
            // counter shows even in the no-parrot case.
            Text("${items.count { it.completed }}/${items.size}", color = PkTheme.secondaryText, fontSize = 13.sp)
        }
        when {
            // The no-parrot check comes first, so no items are listed while hasParrots is false,
            // whatever the list holds.
            !hasParrots -> {
                Text("添加鹦鹉后即可查看每日任务", color = PkTheme.secondaryText, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp))
                PrimaryButton(text = "添加鹦鹉", onClick = onAddParrot)
            }
            items.isEmpty() -> Text("今天没有待办任务", color = PkTheme.secondaryText, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            else -> items.forEach { item ->
                Row(
                    Modifier.fillMaxWidth().padding(top = 10.dp).appClickable(enabled = !item.completed) { onChecklistAction(item) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(if (item.completed) "✓" else "○", color = if (item.completed) PkTheme.primaryGreen else PkTheme.hintText, fontSize = 16.sp)
                    Text(item.title, color = if (item.completed) PkTheme.hintText else PkTheme.primaryText, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    Text(if (item.completed) "已完成" else "去完成", color = if (item.completed) PkTheme.hintText else PkTheme.primaryGreen, fontSize = 13.sp)
                }
            }
        }
    }
}
