/*
 * Shows the picked feedback photos as 80dp tiles, each with a remove button, followed by an add
 * tile. Each tile loads its own bitmap from the photo's local URI after composition. While
 * submitting, both remove and add are disabled. The list itself is owned by the caller and only
 * changed through onRemove and onAddClick.
 */
package cn.renridor.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The picked photos, each removable, and an add tile while fewer than three are picked. */
@Composable
internal fun FeedbackPhotoGrid(
    photos: List<FeedbackPhotoDraft>,
    isSubmitting: Boolean,
    onAddClick: () -> Unit,
    onRemove: (FeedbackPhotoDraft) -> Unit,
) {
    val context = LocalContext.current
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        photos.forEach { photo ->
            Box(Modifier.size(80.dp).clip(RoundedCornerShape(10.dp)).background(PkTheme.unknownBackground)) {
                // Keyed on the URI, so a tile whose photo changes starts again from null instead
                // of showing the previous bitmap.
                val image = remember(photo.uri) { mutableStateOf<ImageBitmap?>(null) }
                // Loads outside of composition and reruns only when the URI changes. Until it
                // finishes, the tile shows just its background and the remove button.
                LaunchedEffect(photo.uri) { image.value = loadLocalUriImage(context, photo.uri) }
                // Nothing is drawn while the bitmap is null. The file name serves as the image's
                // content description.
                image.value?.let { Image(it, contentDescription = photo.fileName, modifier = Modifier.size(80.dp), contentScale = ContentScale.Crop) }
                Text(
                    "×",
                    Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape)
                        .appClickable(enabled = !isSubmitting) { onRemove(photo) },
                    color = Color.White,
                    fontSize = 13.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                )
            }
        }
        // The add tile appears only below three photos. For example, two photos show two tiles
        // plus add, and three photos show no add tile.
        if (photos.size < 3) {
            Box(
                Modifier.size(80.dp).clip(RoundedCornerShape(10.dp)).background(PkTheme.unknownBackground)
                    .appClickable(enabled = !isSubmitting, onClick = onAddClick),
                contentAlignment = Alignment.Center,
            ) {
                Text("添加图片", color = PkTheme.secondaryText, fontSize = 12.sp)
            }
        }
    }
}
