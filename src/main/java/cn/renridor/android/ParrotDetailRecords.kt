/*
 * Renders one record tab from a ParrotDetailRecordState: an error row with retry, then either a
 * loading line, the content, or an empty placeholder. The content lambda draws the items and
 * returns whether it showed anything, and that result decides whether the empty state follows. The
 * default lambda draws rows separated by dividers, each opening its record through onOpenRecord.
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

/**
 * 详情页的一个记录分页：加载中、失败时的重试，然后是 [content]（默认每条记录一行，点按打开）；什么都没显示时是空状态。
 * [content] 返回它是否显示了内容。
 */
@Composable
internal fun ParrotDetailRecords(
    state: ParrotDetailRecordState,
    empty: DetailEmptyIconKind,
    emptyText: String,
    onRetry: () -> Unit,
    onOpenRecord: (RecordRoute) -> Unit,
    content: @Composable (List<ParrotTypedRecordItem>) -> Boolean = { items ->
        items.forEachIndexed { index, item ->
            if (index > 0) HorizontalDivider(color = PkTheme.border)
            // Row index 0 gets no divider above it, so dividers appear only between rows; a tap
            // passes the item's id and type to onOpenRecord.
            Row(Modifier.fillMaxWidth().appClickable { onOpenRecord(RecordRoute(item.id, item.type)) }.padding(vertical = 4.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(item.title, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    item.subtitle?.let { Text(it, color = PkTheme.secondaryText, fontSize = 12.sp) }
                    item.time?.let { Text(it, color = PkTheme.hintText, fontSize = 12.sp) }
                }
                Column(horizontalAlignment = Alignment.End) {
                    item.trailing?.let { Text(it, color = PkTheme.primaryGreen, fontSize = 13.sp) }
                    item.badgeText?.let { Text(it, color = PkTheme.secondaryText, fontSize = 12.sp) }
                }
            }
        }
        items.isNotEmpty()
    },
) {
    // The error row sits above whatever follows, so items that are already loaded stay visible
    // with a retry beside the message.
    state.errorMessage?.let { message ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(message, Modifier.weight(1f), color = PkTheme.sick, fontSize = 13.sp)
            Text("重试", Modifier.appClickable(onClick = onRetry).padding(8.dp), color = PkTheme.primaryGreen, fontSize = 13.sp)
        }
    }
    // The loading line replaces the content only when there are no items yet. content runs only
    // outside that case. The empty state needs content to return false and no error, so a failed
    // load with no items shows just the error row.
    if (state.isLoading && state.items.isEmpty()) {
        Text("加载中...", color = PkTheme.hintText, fontSize = 13.sp)
    } else if (!content(state.items) && state.errorMessage == null) {
        Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            DetailKindIcon(empty.name, 48.dp)
            Text(emptyText, Modifier.padding(top = 8.dp), color = PkTheme.secondaryText, fontSize = 13.sp)
        }
    }
}
