/*
 * Shows the home notifications in a dialog. A header holds the unread count and the mark-all-read
 * and clear links. Below it comes either an empty message or a scrollable list, and then a close
 * link. Each row is drawn by HomeLazyItem, which receives onItemTap. Both a dismiss request on the
 * dialog and the close link call onDismiss.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/** 首页通知面板：未读数、全部已读、清空，点一条打开它。 */
@Composable
internal fun HomeNotificationPanel(
    items: List<HomeLocalNotificationItem>,
    onItemTap: (HomeLocalNotificationItem) -> Unit,
    onMarkAllRead: () -> Unit,
    onClear: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        GlassCard(cornerRadius = 20.dp) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                Column(Modifier.weight(1f)) {
                    Text("消息通知", color = PkTheme.primaryText, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    // The count includes only items whose unread flag is set; for example, five
                    // items with two unread show 2.
                    Text("未读 ${items.count { it.unread }} 条", color = PkTheme.secondaryText, fontSize = 12.sp)
                }
                // Mark-all-read is enabled only when at least one item is unread, so with every
                // item already read a tap does nothing.
                Text("全部已读", color = PkTheme.primaryGreen, fontSize = 14.sp, modifier = Modifier.appClickable(enabled = items.any { it.unread }, onClick = onMarkAllRead))
                // Clear is enabled for any non-empty list, whether its items are read or not.
                Text("清空", color = PkTheme.sick, fontSize = 14.sp, modifier = Modifier.appClickable(enabled = items.isNotEmpty(), onClick = onClear))
            }
            if (items.isEmpty()) {
                Text("暂无通知", color = PkTheme.hintText, fontSize = 14.sp, modifier = Modifier.padding(vertical = 24.dp))
            } else {
                // The list is capped at 420 dp, so a long list scrolls inside the dialog and the
                // close link stays below it.
                LazyColumn(Modifier.padding(top = 8.dp).heightIn(max = 420.dp)) {
                    // contentType comes from HomeNotificationKeyLookup over items. No key is
                    // given, so rows are tracked by position.
                    items(count = items.size, contentType = HomeNotificationKeyLookup(HomeNotificationNullKey.INSTANCE, items)) { index ->
                        HomeLazyItem(items, index, onItemTap)
                    }
                }
            }
            Text("关闭", color = PkTheme.secondaryText, fontSize = 14.sp, modifier = Modifier.align(Alignment.End).padding(top = 8.dp).appClickable(onClick = onDismiss))
        }
    }
}
