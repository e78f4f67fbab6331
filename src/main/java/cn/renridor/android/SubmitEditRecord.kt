/*
 * Saves edits to an existing record. It marks the form busy, uploads any newly picked photos, and
 * checks the selections that the record's type requires. It then builds an update payload in which
 * only the fields that belong to that type are filled, and sends it to the API. Every form value
 * is read from its MutableState at call time. Any exception from reading, uploading, validating or
 * saving lands in the single failure branch, and isSubmitting is reset on both paths.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun submitEditRecord(
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    currentUser: AppUser,
    detail: RecordDetailPayload,
    apiClient: RenriDorApiClient,
    newPhotos: MutableState<List<FeedbackPhotoDraft>>,
    context: Context,
    selectedCleaningTypes: MutableState<Set<String>>,
    selectedMaleID: MutableState<Int?>,
    selectedFemaleID: MutableState<Int?>,
    selectedFeedTypeID: MutableState<Int?>,
    amountText: MutableState<String>,
    recordTime: MutableState<String>,
    healthStatus: MutableState<String>,
    weightText: MutableState<String>,
    descriptionText: MutableState<String>,
    notes: MutableState<String>,
    matingDate: MutableState<String>,
    includeEggLayingDate: MutableState<Boolean>,
    eggLayingDate: MutableState<String>,
    eggCountText: MutableState<String>,
    hatchReminderEnabled: MutableState<Boolean>,
    expectedHatchDate: MutableState<String>,
    nestRemovalReminderEnabled: MutableState<Boolean>,
    expectedNestRemovalDate: MutableState<String>,
    onHatchDay: MutableState<Boolean>,
    onNestRemovalDay: MutableState<Boolean>,
    includeHatchingDate: MutableState<Boolean>,
    hatchingDate: MutableState<String>,
    chickCountText: MutableState<String>,
    successRateText: MutableState<String>,
    existingPhotoUrls: MutableState<List<String>>,
    onSaved: (RecordDetailPayload) -> Unit,
    onMembershipRequired: () -> Unit,
) {
    // Clears the previous error first, so a stale message is not shown while this attempt runs.
    isSubmitting.value = true
    errorMessage.value = null

    runCatching {
        val headers = CompatibilityHeaders.from(currentUser)
        // Photos upload one at a time, in list order. A URI that cannot be opened throws and
        // aborts the whole save before any validation runs, and any blank URL the server returns
        // is dropped.
        val uploadedPhotoUrls = newPhotos.value.map { photo ->
            val imageBytes = context.contentResolver.openInputStream(photo.uri)?.use { it.readBytes() }
                ?: error("图片读取失败")
            apiClient.uploadImage(
                imageBytes,
                photo.fileName,
                photo.mimeType,
                "records",
                headers,
            ).url
        }.filter { it.isNotBlank() }

        // Each error() call throws, and runCatching turns it into a failure whose message becomes
        // the visible error.
        if (detail.type == "cleaning" && selectedCleaningTypes.value.isEmpty()) {
            error("请选择至少一种清洁类型")
        }
        if (detail.type == "breeding" && selectedMaleID.value == null) {
            error("请选择公鸟")
        }
        if (detail.type == "breeding" && selectedFemaleID.value == null) {
            error("请选择母鸟")
        }
        // This is reached only when both IDs are non-null, because the two checks above throw on
        // null, so it rejects only picking the same bird twice.
        if (detail.type == "breeding" && selectedMaleID.value == selectedFemaleID.value) {
            error("公鸟和母鸟不能是同一只")
        }

        // Arguments are positional, and fields outside the record's type are null. For a health
        // record, weight "12.5" becomes 12.5 and "abc" becomes null instead of failing. The
        // reminder fields are sent for every type.
        val request = UpdateRecordPayload(
            detail.type,
            if (detail.type == "feeding") selectedFeedTypeID.value else null,
            if (detail.type == "feeding") amountText.value.trim().toDoubleOrNull() else null,
            if (detail.type == "feeding") recordTime.value.trim() else null,
            if (detail.type == "health") healthStatus.value else null,
            if (detail.type == "health") weightText.value.trim().toDoubleOrNull() else null,
            if (detail.type == "health" || detail.type == "cleaning") {
                // A description that is blank after trimming is sent as null.
                descriptionText.value.trim().takeIf { it.isNotBlank() }
            } else {
                null
            },
            if (detail.type == "health") recordTime.value.trim() else null,
            notes.value.trim().takeIf { it.isNotBlank() },
            if (detail.type == "cleaning") {
                orderedCleaningTypes(selectedCleaningTypes.value)
            } else {
                null
            },
            if (detail.type == "cleaning") recordTime.value.trim() else null,
            if (detail.type == "breeding") selectedMaleID.value else null,
            if (detail.type == "breeding") selectedFemaleID.value else null,
            if (detail.type == "breeding") matingDate.value.trim() else null,
            if (detail.type == "breeding" && includeEggLayingDate.value) {
                // The egg-laying date is sent only while its toggle is on, so switching the toggle
                // off clears the date on save.
                eggLayingDate.value.trim()
            } else {
                null
            },
            if (detail.type == "breeding") eggCountText.value.trim().toIntOrNull() else null,
            if (hatchReminderEnabled.value) expectedHatchDate.value else null,
            if (nestRemovalReminderEnabled.value) expectedNestRemovalDate.value else null,
            // 0 when reminding on the day itself, otherwise 2
            if (onHatchDay.value) 0 else 2,
            if (onNestRemovalDay.value) 0 else 2,
            if (detail.type == "breeding" && includeHatchingDate.value) {
                // The hatching date follows the same toggle rule as the egg-laying date.
                hatchingDate.value.trim()
            } else {
                null
            },
            if (detail.type == "breeding") chickCountText.value.trim().toIntOrNull() else null,
            if (detail.type == "breeding") successRateText.value.trim().toDoubleOrNull() else null,
            if (detail.type == "breeding") recordTime.value.trim() else null,
            (existingPhotoUrls.value + uploadedPhotoUrls).take(9),
        )

        // The payload returned here is the updated record handed to onSaved.
        apiClient.updateRecord(detail.id, request, headers)
    }.onSuccess { updated ->
        onSaved(updated)
    }.onFailure { error ->
        if (requiresBreedingMembership(error)) {
            // Membership errors go to the callback instead, so errorMessage stays null for them.
            onMembershipRequired()
        } else {
            // An exception without a message falls back to the generic text.
            errorMessage.value = error.message ?: "保存失败"
        }
    }

    // Reached after either branch, so the form leaves its busy state whether or not the save
    // worked.
    isSubmitting.value = false
}
