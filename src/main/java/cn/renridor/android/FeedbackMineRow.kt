/*
 * Draws one of the user's own feedback entries inside a rounded card on the page's top color.
 * Optional parts appear only when their data is present: the time, the photo strip and the
 * replies. An entry with no replies shows a waiting hint instead.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One feedback the user sent: its text, time, photos and the replies it got. */
@Composable
internal fun FeedbackMineRow(item: FeedbackMineItem) {
    Column(
        Modifier.fillMaxWidth().background(PkTheme.pageTop, RoundedCornerShape(10.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(item.content, color = PkTheme.primaryText, fontSize = 14.sp)
        // A null createdAt leaves out the time line entirely rather than showing a blank.
        item.createdAt?.let { Text(it.displayDetailDateTime(), color = PkTheme.hintText, fontSize = 12.sp) }
        // The photo strip is only added when there are URLs, so an entry without photos has no
        // empty gap.
        if (item.imageUrls.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each URL becomes a 56dp square thumbnail, cropped to fill and clipped to 8dp
                // corners.
                item.imageUrls.forEach { url ->
                    RemoteUrlImage(url, Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)).background(PkTheme.unknownBackground), ContentScale.Crop)
                }
            }
        }
        // "等待回复" appears only when the reply list is empty. Otherwise every reply is listed.
        if (item.replies.isEmpty()) {
            Text("等待回复", color = PkTheme.hintText, fontSize = 12.sp)
        }
        // Each reply is prefixed "官方回复：" and shown in order, one line per reply.
        item.replies.forEach { reply ->
            Text("官方回复：${reply.content}", color = PkTheme.primaryGreen, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}
