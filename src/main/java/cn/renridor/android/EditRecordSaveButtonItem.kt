/*
 * Renders the save button of the record edit form and, on each enabled tap, launches
 * submitEditRecord in the given coroutine scope. Apart from scope and isLoadingOptions, every
 * parameter is forwarded unchanged, and all work after the tap happens inside submitEditRecord.
 * Because it receives the same MutableState objects the form reads, it can write isSubmitting and
 * errorMessage straight back into what this screen shows. It reports outcomes through the onSaved
 * and onMembershipRequired callbacks passed through here.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.EditRecordSaveButtonItem(
    scope: CoroutineScope,
    currentUser: AppUser,
    newPhotos: MutableState<List<FeedbackPhotoDraft>>,
    context: Context,
    apiClient: RenriDorApiClient,
    detail: RecordDetailPayload,
    selectedCleaningTypes: MutableState<Set<String>>,
    selectedMaleId: MutableState<Int?>,
    selectedFemaleId: MutableState<Int?>,
    selectedFeedTypeId: MutableState<Int?>,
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
    isSubmitting: MutableState<Boolean>,
    isLoadingOptions: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    // The label switches to the in-progress text while isSubmitting is true. The button is
    // disabled while that flag is true or while options still load, so taps are ignored until the
    // flag is cleared.
    PrimaryButton(
        text = if (isSubmitting.value) "保存中..." else "保存修改",
        enabled = !isLoadingOptions.value && !isSubmitting.value,
        onClick = {
            scope.launch {
                // The parameter names here spell ID where this composable spells Id; the same
                // state objects are passed.
                submitEditRecord(
                    isSubmitting = isSubmitting,
                    errorMessage = errorMessage,
                    currentUser = currentUser,
                    detail = detail,
                    apiClient = apiClient,
                    newPhotos = newPhotos,
                    context = context,
                    selectedCleaningTypes = selectedCleaningTypes,
                    selectedMaleID = selectedMaleId,
                    selectedFemaleID = selectedFemaleId,
                    selectedFeedTypeID = selectedFeedTypeId,
                    amountText = amountText,
                    recordTime = recordTime,
                    healthStatus = healthStatus,
                    weightText = weightText,
                    descriptionText = descriptionText,
                    notes = notes,
                    matingDate = matingDate,
                    includeEggLayingDate = includeEggLayingDate,
                    eggLayingDate = eggLayingDate,
                    eggCountText = eggCountText,
                    hatchReminderEnabled = hatchReminderEnabled,
                    expectedHatchDate = expectedHatchDate,
                    nestRemovalReminderEnabled = nestRemovalReminderEnabled,
                    expectedNestRemovalDate = expectedNestRemovalDate,
                    onHatchDay = onHatchDay,
                    onNestRemovalDay = onNestRemovalDay,
                    includeHatchingDate = includeHatchingDate,
                    hatchingDate = hatchingDate,
                    chickCountText = chickCountText,
                    successRateText = successRateText,
                    existingPhotoUrls = existingPhotoUrls,
                    onSaved = onSaved,
                    onMembershipRequired = onMembershipRequired,
                )
            }
        },
    )
}
