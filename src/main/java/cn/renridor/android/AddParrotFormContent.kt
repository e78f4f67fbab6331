/*
 * Renders the add/edit parrot form as one vertical Compose column of inputs and picker rows.
 * Editable fields are MutableState holders passed in by the caller: invoke reads each one and
 * writes edits straight back through the callbacks, so the caller sees every change. Picker rows
 * do not open any chooser themselves. They only set the matching show flag to true, and nothing
 * here reads those flags or resets them. The two date rows are the exception: they open a date
 * dialog directly and store the chosen date as a string.
 */
package cn.renridor.android

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

    /**
     * The non-MutableState parameters, such as selectedSpecies, selectedKeeperName,
     * birthPlaceDisplayText and stageTitle, are fixed when the object is built. The form only
     * shows their current values if the caller constructs a new instance when they change.
     */
    internal class AddParrotFormContent(
        private val name: MutableState<String>,
        private val selectedSpecies: ParrotSpeciesOption?,
        private val selectedKeeperName: String,
        private val selectedGroupName: String,
        private val ringNumber: MutableState<String>,
        private val selectedKeeperId: MutableState<Int?>,
        private val selectedGroupId: MutableState<Int?>,
        private val isEditing: Boolean,
        private val weightText: MutableState<String>,
        private val gender: MutableState<String>,
        private val plumageOptions: Pair<List<String>, List<PlumageSplitOption>>,
        private val color: MutableState<String>,
        private val selectedSplitIds: MutableState<Set<String>>,
        private val birthPlaceDisplayText: String,
        private val stageTitle: String,
        private val context: Context,
        private val birthDate: MutableState<String>,
        private val acquisitionDate: MutableState<String>,
        private val selectedPhoto: FeedbackPhotoDraft?,
        private val photoPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
        private val cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
        private val draft: ParrotFormDraft,
        private val notes: MutableState<String>,
        private val isLoading: MutableState<Boolean>,
        private val showSpeciesChoices: MutableState<Boolean>,
        private val isTeamMode: MutableState<Boolean>,
        private val canEditGroup: MutableState<Boolean>,
        private val keeperOptions: MutableState<List<TeamMemberOption>>,
        private val teamGroups: MutableState<List<TeamGroupOption>>,
        private val isSubmitting: MutableState<Boolean>,
        private val showKeeperChoices: MutableState<Boolean>,
        private val showGroupChoices: MutableState<Boolean>,
        private val showColorChoices: MutableState<Boolean>,
        private val showSplitChoices: MutableState<Boolean>,
        private val showBirthPlaceEditor: MutableState<Boolean>,
        private val showStageChoices: MutableState<Boolean>,
    ) {
    // As an operator, the instance is called like a composable function, e.g.
    // AddParrotFormContent(...)().
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AddParrotTextInput(
                label = "鹦鹉名字 *",
                value = name.value,
                placeholder = "给您的鹦鹉起个可爱的名字",
                keyboardType = KeyboardType.Text,
                onValueChange = { name.value = it },
            )

            // While species are loading, the species row is replaced by a status text, so
            // showSpeciesChoices cannot be set until isLoading becomes false.
            if (isLoading.value) {
                Text(
                    text = "正在加载品种...",
                    color = PkTheme.secondaryText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            } else {
                AddParrotPickerField(
                    label = "鹦鹉品种 *",
                    value = selectedSpecies?.name.orEmpty(),
                    placeholder = "请选择品种",
                    onClick = { showSpeciesChoices.value = true },
                )
            }

            // The owner section gets plain snapshots of the state values plus callbacks. All of
            // its edits flow back only through the lambdas below.
            AddParrotOwnerSection(
                isTeamMode = isTeamMode.value,
                canEditGroup = canEditGroup.value,
                keeperOptions = keeperOptions.value,
                teamGroups = teamGroups.value,
                selectedKeeperId = selectedKeeperId.value,
                selectedGroupId = selectedGroupId.value,
                isSubmitting = isSubmitting.value,
                selectedKeeperName = selectedKeeperName,
                selectedGroupName = selectedGroupName,
                ringNumber = ringNumber.value,
                onOpenKeeperChoices = { showKeeperChoices.value = true },
                onOpenGroupChoices = { if (canEditGroup.value) showGroupChoices.value = true },
                onRingNumberChange = { ringNumber.value = it },
                onKeeperChange = { member ->
                    selectedKeeperId.value = member.id
                    if (selectedGroupId.value == null) selectedGroupId.value = member.groupID
                },
                onGroupChange = { group -> selectedGroupId.value = group.id },
                isEditing = isEditing,
            )

            // Weight is kept as raw text with the decimal keyboard. Nothing here parses or
            // validates it, so an empty or non-numeric value passes through unchanged.
            AddParrotTextInput(
                label = "体重(g)",
                value = weightText.value,
                placeholder = "如：35",
                keyboardType = KeyboardType.Decimal,
                onValueChange = { weightText.value = it },
            )

            GenderSelector(selected = gender.value, onSelect = { gender.value = it })

            // plumageOptions holds colour names first and split options second. The section's
            // loading state is driven by isSubmitting, not by the species isLoading flag.
            PlumagePickerSection(
                color = color.value,
                colorOptions = plumageOptions.first,
                plumageSplitOptions = plumageOptions.second,
                selectedSplitIds = selectedSplitIds.value,
                isLoading = isSubmitting.value,
                onOpenColorChoices = { showColorChoices.value = true },
                onOpenSplitChoices = { showSplitChoices.value = true },
                onColorChange = { color.value = it },
                onSplitToggle = { option ->
                    selectedSplitIds.value = if (selectedSplitIds.value.contains(option.id)) {
                        // Each toggle assigns a new set rather than mutating the old one, so the
                        // MutableState sees a change. Toggling "b" on {"a","b"} gives {"a"}, and
                        // toggling it again gives {"a","b"}. Set semantics keep ids from being
                        // duplicated.
                        selectedSplitIds.value - option.id
                    } else {
                        selectedSplitIds.value + option.id
                    }
                },
            )

            AddParrotPickerField(
                label = "出生地",
                value = birthPlaceDisplayText,
                placeholder = "请选择省/市/区",
                onClick = { showBirthPlaceEditor.value = true },
            )

            // Picking a stage here only raises showStageChoices. The birthDate value is not
            // changed by this row.
            AddParrotPickerField(
                label = "生长阶段 (选填)",
                value = stageTitle,
                placeholder = "快速选择阶段以自动推算生日",
                onClick = { showStageChoices.value = true },
            )

            // The dialog starts from addParrotDateValue of the current text, and the chosen date
            // is written back as its toString form.
            AddParrotPickerField(
                label = "出生日期",
                value = birthDate.value,
                placeholder = "请选择日期",
                onClick = {
                    showAddRecordDatePicker(
                        context = context,
                        initialDate = addParrotDateValue(birthDate.value),
                    ) { date -> birthDate.value = date.toString() }
                },
            )

            // This row is independent of the birth date. No ordering between the two dates is
            // checked here.
            AddParrotPickerField(
                label = "入住日期",
                value = acquisitionDate.value,
                placeholder = "请选择日期",
                onClick = {
                    showAddRecordDatePicker(
                        context = context,
                        initialDate = addParrotDateValue(acquisitionDate.value),
                    ) { date -> acquisitionDate.value = date.toString() }
                },
            )

            // Gallery picks are filtered to any image MIME type, and the camera launcher is
            // started with no input. The results arrive through the caller's launcher callbacks,
            // not here. Clearing passes the whole draft and context to clearDraftPhoto, while
            // display uses selectedPhoto.
            AddParrotPhotoPicker(
                draft = selectedPhoto,
                isLoading = isSubmitting.value,
                onPickPhoto = { photoPicker.launch(arrayOf("image/*")) },
                onTakePhoto = { cameraLauncher.launch(null) },
                onClear = { clearDraftPhoto(draft, context) },
            )

            // Notes are stored exactly as typed, with no length limit or trimming applied here.
            AddParrotNotesInput(
                label = "备注信息",
                value = notes.value,
                placeholder = "例如 手养雏鸟，性格亲人",
                onValueChange = { notes.value = it },
            )
        }
    }
}
