/*
 * Draws one notification as a tappable row: a dot, then the title, an optional description and a
 * meta line, and an unread tag at the end. The unread flag controls three things at once: the
 * dot's colour, the title's weight and whether the tag shows.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 一条首页通知：类型色点（已读为透明）、标题、内容、时间，未读时标“未读”。 */
@Composable
internal fun HomeNotificationRow(item: HomeLocalNotificationItem, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().appClickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A read item still keeps its dot, drawn transparent, so the titles of read and unread
        // rows stay aligned.
        Box(Modifier.padding(top = 6.dp).size(8.dp).background(if (item.unread) item.tint else Color.Transparent, CircleShape))
        Column(Modifier.weight(1f)) {
            Text(item.title, color = PkTheme.primaryText, fontSize = 14.sp, fontWeight = if (item.unread) FontWeight.SemiBold else FontWeight.Normal)
            // A blank description is skipped, and a long one is cut to two lines.
            if (item.description.isNotBlank()) Text(item.description, color = PkTheme.secondaryText, fontSize = 13.sp, maxLines = 2)
            // Blank parts are dropped before joining, so a row with no parrot name shows only the
            // time, with no stray separator.
            Text(listOf(item.parrotName, item.displayTime).filter { it.isNotBlank() }.joinToString(" · "), color = PkTheme.hintText, fontSize = 12.sp)
        }
        if (item.unread) Text("未读", color = PkTheme.sick, fontSize = 12.sp)
    }
}
