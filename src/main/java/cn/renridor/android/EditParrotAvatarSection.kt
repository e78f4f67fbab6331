/*
 * Shows the avatar in a tinted 72 dp circle next to a change link that calls onPick.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 头像：新选的图片优先，否则是当前头像；「更换头像」打开图片选择。 */
@Composable
internal fun EditParrotAvatarSection(displayAvatarUrl: String?, selectedAvatar: FeedbackPhotoDraft?, isSubmitting: Boolean, onPick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // Clipping before the background rounds the tint. With neither image, the when draws
        // nothing and the tinted circle serves as the placeholder.
        Box(Modifier.size(72.dp).clip(CircleShape).background(PkTheme.primaryGreen.copy(alpha = 0.15f))) {
            when {
                // DraftPhotoImage decodes asynchronously, so the tint shows until the draft's
                // bitmap is ready.
                selectedAvatar != null -> DraftPhotoImage(selectedAvatar.uri, Modifier.size(72.dp))
                displayAvatarUrl != null -> RemoteUrlImage(displayAvatarUrl, Modifier.size(72.dp), ContentScale.Crop)
            }
        }
        // The link is passed !isSubmitting, the same gate the photo box uses.
        Text("更换头像", Modifier.appClickable(!isSubmitting, onPick), color = PkTheme.primaryGreen, fontSize = 14.sp)
    }
}
