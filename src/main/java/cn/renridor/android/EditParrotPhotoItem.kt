/*
 * Shows the parrot photo section, taking the current photo from the detail and launching a
 * caller-owned image picker on tap; the pick's result is not handled here.
 */
package cn.renridor.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.EditParrotPhotoItem(
                    detail: ParrotDetail,
                    photoPicker: ManagedActivityResultLauncher<String, Uri?>,
                    selectedPhoto: MutableState<FeedbackPhotoDraft?>,
                    isSubmitting: MutableState<Boolean>,
                ) {
                    // photoUrl wins, the thumbnail is used only when photoUrl is null, and the
                    // launch pattern restricts the picker to images.
                    EditParrotPhotoSection(
                        currentPhotoModel = detail.photoUrl ?: detail.photoThumbUrl,
                        selectedPhoto = selectedPhoto.value,
                        isSubmitting = isSubmitting.value,
                        onClick = { photoPicker.launch("image/*") }
                    )
                }
