/*
 * Saves edits to an existing parrot from a Compose form. Any picked photo and avatar are read
 * through the content resolver and uploaded, then all field values and the resulting URLs go out
 * in one update call. Form fields and the submitting flag are MutableState objects, so the UI sees
 * progress and errors as they change. A failure in reading, uploading or updating stops the
 * remaining steps and becomes the error message. On success, onSaved receives the updated detail.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun saveEditedParrot(
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    currentUser: AppUser,
    apiClient: RenriDorApiClient,
    detail: ParrotDetail,
    selectedPhoto: MutableState<FeedbackPhotoDraft?>,
    context: Context,
    selectedAvatar: MutableState<FeedbackPhotoDraft?>,
    name: MutableState<String>,
    selectedSpeciesId: MutableState<Int?>,
    gender: MutableState<String>,
    healthStatus: MutableState<String>,
    weightText: MutableState<String>,
    ringNumber: MutableState<String>,
    notes: MutableState<String>,
    color: MutableState<String>,
    birthDate: MutableState<String>,
    acquisitionDate: MutableState<String>,
    birthPlace: MutableState<String>,
    onSaved: (ParrotDetail) -> Unit,
) {
    // The flag is cleared after either outcome. The old error is cleared so a retry shows only new
    // messages.
    isSubmitting.value = true
    errorMessage.value = null

    runCatching {
        // The two uploads and the update all share one set of headers built from the user.
        val compatibility = CompatibilityHeaders.from(currentUser)
        var newPhotoUrl: String? = null
        selectedPhoto.value?.let { photo ->
            val bytes = context.contentResolver.openInputStream(photo.uri)?.use { it.readBytes() }
                ?: error("图片读取失败")
            newPhotoUrl = apiClient.uploadImage(
                bytes = bytes,
                fileName = photo.fileName,
                mimeType = photo.mimeType,
                folder = "parrots",
                headers = compatibility,
            ).url
        }

        var newAvatarUrl: String? = null
        selectedAvatar.value?.let { avatar ->
            val bytes = context.contentResolver.openInputStream(avatar.uri)?.use { it.readBytes() }
                ?: error("图片读取失败")
            newAvatarUrl = apiClient.uploadImage(
                bytes = bytes,
                fileName = avatar.fileName,
                mimeType = avatar.mimeType,
                folder = "parrots/avatars",
                headers = compatibility,
            ).url
        }
        // Without a new avatar, the newly uploaded photo is used as the avatar.
        val resolvedAvatar = newAvatarUrl ?: newPhotoUrl
        // Blank or non-numeric text gives a null weight: " 4.2 " becomes 4.2, and "abc" becomes
        // null.
        val resolvedWeight = weightText.value.trim().takeIf { it.isNotBlank() }?.toDoubleOrNull()

        apiClient.updateParrot(
            parrotId = detail.id,
            name = name.value,
            speciesId = selectedSpeciesId.value,
            gender = gender.value,
            healthStatus = healthStatus.value,
            weight = resolvedWeight,
            ringNumber = ringNumber.value,
            notes = notes.value,
            color = color.value,
            birthDate = birthDate.value,
            acquisitionDate = acquisitionDate.value,
            birthPlace = birthPlace.value,
            avatarUrl = resolvedAvatar ?: detail.avatarUrl,
            photoUrl = newPhotoUrl ?: detail.photoUrl,
            headers = compatibility,
        )
    }.onSuccess(onSaved).onFailure {
        // A failure without a message shows a fixed fallback text.
        errorMessage.value = it.message ?: "保存失败"
    }

    isSubmitting.value = false
}
