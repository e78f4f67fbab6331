/*
 * Shows the avatar row of a lazy edit list: the parrot's existing avatar URL, any newly chosen
 * draft, and whether a save is running.
 */
package cn.renridor.android

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class EditParrotAvatarItem(
    private val detail: ParrotDetail,
    private val avatarPicker:
        ManagedActivityResultLauncher<String, Uri?>,
    private val selectedAvatar: MutableState<FeedbackPhotoDraft?>,
    private val isSubmitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = scope.run {
        EditParrotAvatarSection(
            displayAvatarUrl = detail.displayAvatarUrl,
            selectedAvatar = selectedAvatar.value,
            isSubmitting = isSubmitting.value,
            onPick = remember(avatarPicker) { { avatarPicker.launch("image/*") } },
        )
    }
}
