/*
 * Drives a photo strip in a lazy-list row from two caller-owned lists, one of saved URLs and one
 * of new drafts, and sends pick and capture clicks to launchers the caller registered. Removal
 * callbacks assign a new filtered list instead of changing the old one, so the state change is
 * seen and the strip recomposes. Launcher results are not handled here.
 */
package cn.renridor.android

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PhotosItem(
    private val photoPicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    private val existingPhotoUrls: MutableState<List<String>>,
    private val newPhotos: MutableState<List<FeedbackPhotoDraft>>,
    private val isSubmitting: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        EditableRecordPhotoStrip(
            existingUrls = existingPhotoUrls.value,
            newPhotos = newPhotos.value,
            isSubmitting = isSubmitting.value,
            onPickClick = { photoPicker.launch("image/*") },
            onTakePhotoClick = { cameraLauncher.launch(null) },
            onExistingRemove = { url ->
                existingPhotoUrls.value = existingPhotoUrls.value.filterNot { it == url }
            },
            onNewRemove = { photo ->
                newPhotos.value = newPhotos.value.filterNot { it.uri == photo.uri }
            },
        )
    }
}
