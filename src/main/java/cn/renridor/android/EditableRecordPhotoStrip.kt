/*
 * Shows a record's photos for editing in one horizontally scrolling row: saved photos by URL
 * first, then newly chosen drafts, then two add tiles for the gallery and the camera. Removing and
 * adding only call back to the caller, which owns both lists. isSubmitting disables every remove
 * badge and both add tiles while a save runs. RecordPhotoTile gives saved and new photos the same
 * 72dp frame and remove badge.
 */
package cn.renridor.android

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 记录的照片：已保存的和新选的，各可删除；相册、拍照两格添加。提交中不能改。 */
@Composable
internal fun EditableRecordPhotoStrip(
    existingUrls: List<String>,
    newPhotos: List<FeedbackPhotoDraft>,
    isSubmitting: Boolean,
    onPickClick: () -> Unit,
    onTakePhotoClick: () -> Unit,
    onExistingRemove: (String) -> Unit,
    onNewRemove: (FeedbackPhotoDraft) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("照片", color = PkTheme.secondaryText, fontSize = 14.sp)
        // The row scrolls sideways, so any number of photos fits without wrapping.
        // rememberScrollState keeps the scroll position across recompositions.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each remove lambda captures its own url, so onExistingRemove receives the tapped
            // photo's URL string.
            existingUrls.forEach { url ->
                RecordPhotoTile(isSubmitting, { onExistingRemove(url) }) { RemoteUrlImage(url, Modifier.size(72.dp), ContentScale.Crop) }
            }
            // A new photo's remove passes the whole FeedbackPhotoDraft object, not just its uri,
            // to onNewRemove.
            newPhotos.forEach { photo ->
                RecordPhotoTile(isSubmitting, { onNewRemove(photo) }) { DraftPhotoImage(photo.uri, Modifier.size(72.dp)) }
            }
            // The add tiles are emitted after both photo lists, so they always sit at the end of
            // the strip.
            listOf("相册" to onPickClick, "拍照" to onTakePhotoClick).forEach { (label, onClick) ->
                Box(
                    Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)).background(PkTheme.unknownBackground)
                        .appClickable(enabled = !isSubmitting, onClick = onClick),
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = PkTheme.secondaryText, fontSize = 12.sp) }
            }
        }
    }
}

/**
 * Frames one photo tile. The image slot is drawn first, and the round remove badge is then layered
 * over its top-end corner.
 */
@Composable
private fun RecordPhotoTile(isSubmitting: Boolean, onRemove: () -> Unit, image: @Composable () -> Unit) {
    Box(Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)).background(PkTheme.unknownBackground)) {
        image()
        // The semantics label gives the text-only × badge a spoken name. appClickable gets enabled
        // = !isSubmitting, so removal is turned off during a save.
        Text(
            "×",
            Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape)
                .semantics { contentDescription = "删除照片" }.appClickable(enabled = !isSubmitting, onClick = onRemove),
            color = Color.White,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
    }
}
