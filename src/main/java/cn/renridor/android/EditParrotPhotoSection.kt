/*
 * Lays out a caption above a 160 dp rounded box. The whole box is the tap target, and its content
 * falls back from the picked draft to the remote photo to a prompt text.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 鹦鹉照片：新选的图片优先，否则是当前照片；点按更换。 */
@Composable
internal fun EditParrotPhotoSection(currentPhotoModel: String?, selectedPhoto: FeedbackPhotoDraft?, isSubmitting: Boolean, onClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("鹦鹉照片", color = PkTheme.secondaryText, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // clip comes before background, so the fill follows the 14 dp corners; the click is passed
        // !isSubmitting.
        Box(
            Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(14.dp)).background(PkTheme.unknownBackground)
                .appClickable(!isSubmitting, onClick),
            contentAlignment = Alignment.Center,
        ) {
            when {
                // Both images get the box's full width and 160 dp height, so switching between
                // them, or to the prompt, keeps the layout still.
                selectedPhoto != null -> DraftPhotoImage(selectedPhoto.uri, Modifier.fillMaxWidth().height(160.dp))
                currentPhotoModel != null -> RemoteUrlImage(currentPhotoModel, Modifier.fillMaxWidth().height(160.dp), ContentScale.Crop)
                else -> Text("点击更换照片", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
        }
    }
}
