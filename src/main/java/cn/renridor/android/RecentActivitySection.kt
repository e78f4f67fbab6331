package cn.renridor.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首页最近动态：最新的几条记录，点开该条记录。 */
@Composable
internal fun RecentActivitySection(items: List<RecentRecordSummary>, onOpenRecord: (RecordRoute) -> Unit, modifier: Modifier = Modifier) {
    GlassCard(modifier) {
        Text("最近动态", color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        items.forEach { record ->
            Row(
                Modifier.fillMaxWidth().padding(top = 10.dp).appClickable { onOpenRecord(RecordRoute(record.id, record.type)) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(record.title, color = PkTheme.primaryText, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(record.subtitle, color = PkTheme.secondaryText, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text(record.time.take(16).replace('T', ' '), color = PkTheme.hintText, fontSize = 12.sp)
            }
        }
    }
}
