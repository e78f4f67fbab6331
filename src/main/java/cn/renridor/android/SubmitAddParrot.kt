/*
 * Submits the parrot form in one of three ways, chosen in order: update an existing parrot when
 * editing, claim one by transfer code in claim mode, or create a new one. It drives the screen
 * through the passed MutableState holders, raising the submitting flag and clearing the old error
 * first. All network work runs inside one runCatching, so a read, upload or API failure becomes an
 * error message instead of escaping. On success the draft photo is cleared before the caller's
 * callback runs.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun submitAddParrot(
    isSubmittingState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    currentUser: AppUser,
    isEditing: Boolean,
    editingDetail: ParrotDetail?,
    selectedPhoto: FeedbackPhotoDraft?,
    apiClient: RenriDorApiClient,
    context: Context,
    nameState: MutableState<String>,
    selectedSpeciesIdState: MutableState<Int?>,
    genderState: MutableState<String>,
    healthStatusState: MutableState<String>,
    weightTextState: MutableState<String>,
    ringNumberState: MutableState<String>,
    notesState: MutableState<String>,
    colorState: MutableState<String>,
    birthDateState: MutableState<String>,
    acquisitionDateState: MutableState<String>,
    birthPlaceState: MutableState<String>,
    addModeState: MutableState<AddParrotMode>,
    claimCodeState: MutableState<String>,
    birthPlaceProvinceState: MutableState<String>,
    birthPlaceCityState: MutableState<String>,
    birthPlaceCountyState: MutableState<String>,
    selectedSplitIdsState: MutableState<Set<String>>,
    selectedKeeperIdState: MutableState<Int?>,
    isTeamModeState: MutableState<Boolean>,
    canEditGroupState: MutableState<Boolean>,
    selectedGroupIdState: MutableState<Int?>,
    onSaved: (ParrotDetail) -> Unit,
    onCreated: () -> Unit,
    draft: ParrotFormDraft
) {
        // Both are set before any request, so the screen shows the busy state and no stale error
        // while the calls are in flight.
        isSubmittingState.value = true
        errorMessageState.value = null
        // Any exception in the block, including the error() checks below, ends up in result rather
        // than propagating.
        val result = runCatching {
            // One header set is built from currentUser and reused for the upload and the save
            // call, so both requests carry the same headers.
            val compatibilityHeaders = CompatibilityHeaders.from(currentUser)
            if (isEditing) {
                // Editing needs the loaded detail; if it is null, error() throws and the failure
                // branch shows its message.
                val detail = editingDetail ?: error("缺少鹦鹉信息")
                // The picked photo's content URI is read fully into memory and uploaded before the
                // update; if the stream cannot be opened, the submit fails and no update is sent.
                val uploadedAvatar = selectedPhoto?.let { photo ->
                    val bytes = context.contentResolver.openInputStream(photo.uri)?.use { it.readBytes() }
                        ?: error("图片读取失败")
                    apiClient.uploadImage(
                        bytes = bytes,
                        fileName = photo.fileName,
                        mimeType = photo.mimeType,
                        folder = "parrots",
                        headers = compatibilityHeaders
                    ).url
                }
                // A weight text of " 4.5 " becomes 4.5, while "" or "abc" become null. Without a
                // new photo, the avatar and photo fall back to the detail's existing URLs.
                apiClient.updateParrot(
                    parrotId = detail.id,
                    name = nameState.value,
                    speciesId = selectedSpeciesIdState.value,
                    gender = genderState.value,
                    healthStatus = healthStatusState.value,
                    weight = weightTextState.value.trim().takeIf { it.isNotBlank() }?.toDoubleOrNull(),
                    ringNumber = ringNumberState.value,
                    notes = notesState.value,
                    color = colorState.value,
                    birthDate = birthDateState.value,
                    acquisitionDate = acquisitionDateState.value,
                    birthPlace = birthPlaceState.value,
                    avatarUrl = uploadedAvatar ?: detail.avatarUrl,
                    photoUrl = uploadedAvatar ?: detail.photoUrl,
                    headers = compatibilityHeaders
                )
            } else if (addModeState.value == AddParrotMode.Claim) {
                // Claim mode sends only the transfer code; the form fields and any selected photo
                // are not used.
                apiClient.claimParrotByTransferCode(
                    transferCode = claimCodeState.value,
                    headers = compatibilityHeaders
                )
            } else {
                // Species is checked before the photo upload, so a missing species fails without
                // uploading anything.
                val speciesId = selectedSpeciesIdState.value ?: error("请选择品种")
                // The one uploaded URL is used below as both avatarUrl and photoUrl.
                val uploadedAvatar = selectedPhoto?.let { photo ->
                    val bytes = context.contentResolver.openInputStream(photo.uri)?.use { it.readBytes() }
                        ?: error("图片读取失败")
                    apiClient.uploadImage(
                        bytes = bytes,
                        fileName = photo.fileName,
                        mimeType = photo.mimeType,
                        folder = "parrots",
                        headers = compatibilityHeaders
                    ).url
                }
                apiClient.createParrot(
                    name = nameState.value,
                    speciesId = speciesId,
                    gender = genderState.value,
                    weight = weightTextState.value.trim().takeIf { it.isNotBlank() }?.toDoubleOrNull(),
                    ringNumber = ringNumberState.value,
                    notes = notesState.value,
                    color = colorState.value,
                    birthDate = birthDateState.value,
                    acquisitionDate = acquisitionDateState.value,
                    birthPlace = birthPlaceState.value,
                    birthPlaceProvince = birthPlaceProvinceState.value,
                    birthPlaceCity = birthPlaceCityState.value,
                    birthPlaceCounty = birthPlaceCountyState.value,
                    avatarUrl = uploadedAvatar,
                    photoUrl = uploadedAvatar,
                    splitWithUserIds = selectedSplitIdsState.value,
                    keeperUserId = selectedKeeperIdState.value,
                    assignGroupId = if (isTeamModeState.value && canEditGroupState.value) {
                        // The group is sent only when team mode is on and the user may edit the
                        // group; otherwise assignGroupId is null.
                        selectedGroupIdState.value
                    } else {
                        null
                    },
                    headers = compatibilityHeaders
                )
            }
        }
        // When the call returns a ParrotDetail, onSaved receives it; any other result only
        // triggers onCreated.
        result.onSuccess {
            clearDraftPhoto(draft, context)
            if (it is ParrotDetail) {
                onSaved(it)
            } else {
                onCreated()
            }
        }.onFailure {
            // The exception's message is shown if present; otherwise a fixed fallback text is
            // used.
            errorMessageState.value = it.message ?: "保存失败"
        }
        // This is reached after both the success and failure branches, so the busy flag is reset
        // whichever way the block ended.
        isSubmittingState.value = false
}
