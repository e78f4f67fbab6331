/*
 * Saves one record from the record editor. It first uploads every draft photo through the API
 * client, then picks one create call by the record type, passing along the resulting image URLs
 * and the compatibility headers built from the current user. It reports the outcome through the
 * Compose states it was given. Success runs the creation callback. Failure sets either one of two
 * membership flags or an error message.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 * Callers pass Compose state holders so that this function can both read the form and write back
 * the submitting flag, the error and the membership flags; it must be called from a coroutine
 * because uploads and record creation suspend.
 */
internal suspend fun submitFeedingRecord(
    isSubmitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    currentUser: AppUser,
    apiClient: RenriDorApiClient,
    selectedRecordParrotIDs: List<Int>,
    recordDateTime: String,
    selectedFeedIDs: List<Int>,
    selectedFoodAmounts: Map<Int, String>,
    amount: Double?,
    parrotID: Int,
    orderedCleaningTypes: List<String>,
    eggCount: Int?,
    chickCount: Int?,
    successRate: Double?,
    photos: MutableState<List<FeedbackPhotoDraft>>,
    context: Context,
    recordType: MutableState<RecordDraftType>,
    notes: MutableState<String>,
    healthStatus: MutableState<String>,
    descriptionText: MutableState<String>,
    selectedFemaleParrotID: MutableState<Int?>,
    matingDate: MutableState<LocalDate>,
    includeEggLayingDate: MutableState<Boolean>,
    eggLayingDate: MutableState<LocalDate>,
    hatchReminderEnabled: MutableState<Boolean>,
    expectedHatchDate: MutableState<LocalDate>,
    nestRemovalReminderEnabled: MutableState<Boolean>,
    expectedNestRemovalDate: MutableState<LocalDate>,
    onHatchDay: MutableState<Boolean>,
    onNestRemovalDay: MutableState<Boolean>,
    includeHatchingDate: MutableState<Boolean>,
    hatchingDate: MutableState<LocalDate>,
    onCreated: () -> Unit,
    breedingNeedsMembership: MutableState<Boolean>,
    photoNeedsMembership: MutableState<Boolean>,
) {
    // The flag is raised before any I/O and lowered at the end of the function, since runCatching
    // turns every thrown failure into a result instead of letting it escape.
    isSubmitting.value = true
    errorMessage.value = null
    runCatching {
        val headers = CompatibilityHeaders.from(currentUser)
        // Photos are uploaded one after another before the record exists, so a single unreadable
        // or failed upload stops the record from being created at all.
        val urls = photos.value.map { draft ->
            val data = context.contentResolver.openInputStream(draft.uri)
                ?.use { it.readBytes() }
                ?: error("图片读取失败")
            // Uploads go to the "records" folder; blank returned URLs are dropped, so two photos
            // with one blank URL send one image.
            apiClient.uploadImage(
                bytes = data,
                fileName = draft.fileName,
                mimeType = draft.mimeType,
                folder = "records",
                headers = headers,
            ).url
        }.filter(String::isNotBlank)

        when (recordType.value) {
            // A single amount only makes sense for one feed: with two selected feeds, amount
            // becomes null and per-feed amounts come from selectedFoodAmounts.
            RecordDraftType.Feeding -> apiClient.createFeedingRecord(
                parrotIDs = selectedRecordParrotIDs,
                recordDate = recordDateTime,
                feedId = selectedFeedIDs.firstOrNull(),
                feedIds = selectedFeedIDs,
                foodAmounts = selectedFoodAmounts,
                amount = amount.takeIf { selectedFeedIDs.size <= 1 },
                notes = notes.value,
                images = urls,
                headers = headers,
            )
            RecordDraftType.Health -> apiClient.createHealthRecord(
                parrotId = parrotID,
                recordDate = recordDateTime,
                weightG = amount,
                abnormalType = healthStatus.value,
                description = descriptionText.value,
                treatment = notes.value,
                images = urls,
                headers = headers,
            )
            // first() throws on an empty list, which runCatching reports as a failure.
            RecordDraftType.Cleaning -> apiClient.createCleaningRecord(
                parrotIDs = selectedRecordParrotIDs,
                recordDate = recordDateTime,
                cleaningType = orderedCleaningTypes.first(),
                cleaningTypes = orderedCleaningTypes,
                description = descriptionText.value,
                notes = notes.value,
                images = urls,
                headers = headers,
            )
            // The female parrot must already be chosen; a null value throws here and becomes a
            // failure.
            RecordDraftType.Breeding -> apiClient.createBreedingRecord(
                maleParrotId = parrotID,
                femaleParrotId = selectedFemaleParrotID.value!!,
                recordTime = recordDateTime,
                matingDate = matingDate.value.toString(),
                eggLayingDate = eggLayingDate.value.toString().takeIf { includeEggLayingDate.value },
                eggCount = eggCount,
                expectedHatchDate = expectedHatchDate.value.toString().takeIf { hatchReminderEnabled.value },
                expectedNestRemovalDate = expectedNestRemovalDate.value.toString()
                    .takeIf { nestRemovalReminderEnabled.value },
                hatchReminderDays = if (onHatchDay.value) 0 else 2,
                nestRemovalReminderDays = if (onNestRemovalDay.value) 0 else 2,
                hatchingDate = hatchingDate.value.toString().takeIf { includeHatchingDate.value },
                chickCount = chickCount,
                successRate = successRate,
                notes = notes.value,
                images = urls,
                headers = headers,
            )
        }
    }.onSuccess { onCreated() }.onFailure { throwable ->
        if (requiresBreedingMembership(throwable)) {
            // A breeding membership failure shows the membership prompt instead of an error text.
            errorMessage.value = null
            breedingNeedsMembership.value = true
        } else if (photos.value.isNotEmpty() && throwable.message.orEmpty().contains("会员")) {
            // A failure whose message contains the fixed keyword is treated as a photo membership
            // limit, but only when photos were attached.
            errorMessage.value = null
            photoNeedsMembership.value = true
        } else {
            // Falls back to a fixed text when the throwable has no message.
            errorMessage.value = throwable.message ?: "保存失败"
        }
    }
    isSubmitting.value = false
}
