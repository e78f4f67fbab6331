/*
 * Shows the optional screenshot section as a grid of the current photo drafts. Tapping add
 * launches the picker with an image MIME filter, and any picked images come back only through the
 * launcher's own result callback, which the caller supplies. Removing a draft rewrites the shared
 * list, and the grid is told whether a submission is in progress.
 */
package cn.renridor.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FeedbackPhotoItem(
    private val photoPicker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val photos: MutableState<List<FeedbackPhotoDraft>>,
    private val isSubmitting: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The remove callback replaces the list instead of changing it in place, which is what
        // lets the state notice the change. It drops every draft whose uri matches, so duplicates
        // of one image all go together. The limit of three appears only in the title text here.
        FeedbackSectionCard(
            title = "相关截图（可选，最多3张）",
            content = {
                FeedbackPhotoGrid(
                    photos = photos.value,
                    isSubmitting = isSubmitting.value,
                    onAddClick = {
                        photoPicker.launch("image/*")
                    },
                    onRemove = { photo ->
                        photos.value = photos.value.filterNot { it.uri == photo.uri }
                    },
                )
            },
        )
    }
}
