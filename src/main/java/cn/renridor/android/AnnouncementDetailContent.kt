/*
 * Renders the body of an announcement detail entry from state owned by the caller. While isLoading
 * is true it shows only loading text. Once loading ends, it shows the announcement's title,
 * creation time, content and images if an announcement is set, and otherwise a centered not-found
 * message. It reads isLoading and announcement and writes previewImageUrl only when an image is
 * tapped. The image list comes in separately from imageUrls rather than from the announcement.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// List item body of the announcement detail screen: loading text, the announcement itself, or a not-found hint.
internal class AnnouncementDetailContent(
    val isLoading: MutableState<Boolean>,
    val announcement: MutableState<AnnouncementItem?>,
    val imageUrls: List<String>,
    val previewImageUrl: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // Loading wins over everything else, so an announcement that is already set stays hidden
        // while isLoading is true.
        if (isLoading.value) {
            Text("加载中...", Modifier.padding(horizontal = 12.dp), color = PkTheme.secondaryText, fontSize = 14.sp)
        } else if (announcement.value != null) {
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                // The local shadows the state; the null check just above is what makes the !! hold
                // here.
                val announcement = announcement.value!!
                // A blank title such as "   " falls back to the generic system-announcement
                // heading.
                val title = announcement.title.ifBlank { "系统公告" }
                // The raw createdAt value is formatted by displayDetailDateTime before display.
                val createdAt = announcement.createdAt.displayDetailDateTime()
                Text(title, Modifier.padding(bottom = 4.dp), color = PkTheme.primaryText, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(createdAt, Modifier.padding(bottom = 16.dp), color = PkTheme.secondaryText, fontSize = 12.sp)
                Text(announcement.content, color = Color(0xFF374151), fontSize = 14.sp, lineHeight = 20.sp)
                // With an empty list, the image column and its 16 dp top gap are skipped entirely.
                if (imageUrls.isNotEmpty()) {
                    Column(
                        Modifier.padding(top = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        for (imageUrl in imageUrls) {
                            // Tapping an image opens it in the preview.
                            RemoteUrlImage(
                                imageUrl,
                                Modifier.fillMaxWidth()
                                    .heightIn(min = 180.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(Color(0xFFF3F4F6))
                                    .appClickable { previewImageUrl.value = imageUrl },
                                ContentScale.Fit,
                            )
                        }
                    }
                }
            }
        } else {
            // Reached only when loading has finished and no announcement is set.
            Text("公告不存在或未发布", Modifier.fillMaxWidth().padding(vertical = 20.dp), color = PkTheme.hintText, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}
