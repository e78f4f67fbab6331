/*
 * Renders one announcement as a tappable glass card. Its texts are stacked 6dp apart, and a cover
 * image is added only when the item has one.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** An announcement in the list: title, time, the start of its text and its cover image. */
@Composable
internal fun AnnouncementCard(announcement: AnnouncementItem, modifier: Modifier, onClick: () -> Unit) {
    // The click handler goes on the caller's modifier, so any size or padding the caller set is
    // kept and the whole card responds to taps.
    GlassCard(modifier.appClickable(onClick = onClick)) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A blank title, including one made only of spaces, falls back to the generic
            // system-announcement label.
            Text(announcement.title.ifBlank { "系统公告" }, color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(announcement.createdAt.displayDetailDateTime(), color = PkTheme.hintText, fontSize = 12.sp)
            // At most two lines of the body are shown, cut with an ellipsis. The cover then uses
            // imageUrl, or the first of imageUrls when imageUrl is null, and is skipped when
            // neither gives a URL.
            Text(announcement.content, color = PkTheme.secondaryText, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            (announcement.imageUrl ?: announcement.imageUrls.firstOrNull())?.let { url ->
                RemoteUrlImage(url, Modifier.fillMaxWidth().height(140.dp).clip(RoundedCornerShape(8.dp)).background(PkTheme.unknownBackground), ContentScale.Crop)
            }
        }
    }
}
