/*
 * Renders the form for adding one incubation egg, with every input two-way bound to a MutableState
 * draft that the caller creates and keeps. Typing writes straight into those states, and
 * recomposition reads them back, so the draft survives as long as the caller holds the states. The
 * submit button hands the same state holders, together with the scope, client, headers and cache
 * key, to incubationScreenSubmitEgg. Nothing is validated here beyond cutting the two date fields
 * to length.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; every field is a reference to a caller-owned value.
 */
internal class IncubationEggFormContent(
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val eggs: MutableState<List<IncubationEgg>>,
    private val headers: CompatibilityHeaders,
    private val cacheKey: PageOwner,
    private val draftLabel: MutableState<String>,
    private val draftLaidDate: MutableState<String>,
    private val draftStartDateTime: MutableState<String>,
    private val speciesOptions: MutableState<List<ParrotSpeciesOption>>,
    private val draftSpeciesID: MutableState<Int?>,
    private val draftNotes: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val showAddEggForm: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) {
    /**
     * As an operator invoke, an instance is drawn by calling it like a composable, e.g. content().
     */
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
    SectionTitle(title = "新增孵化蛋", subtitle = "默认从今天开始孵化")
    TeamTextInput(
        label = "标签",
        placeholder = "例如 A1 / 第一窝 1 号蛋",
        value = draftLabel.value,
        onValueChange = { draftLabel.value = it }
    )
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
        // Equal weights of 1f give each date field half of the row width.
        Box(modifier = Modifier.weight(1f)) {
            // Input is cut to 10 characters, the length of yyyy-MM-dd, so an 11-character paste
            // keeps only its first 10.
            TeamTextInput(
                label = "产蛋日期",
                placeholder = "yyyy-MM-dd",
                value = draftLaidDate.value,
                onValueChange = { draftLaidDate.value = it.take(10) }
            )
        }
        Box(modifier = Modifier.weight(1f)) {
            // Cut to 16 characters, the length of yyyy-MM-dd HH:mm.
            TeamTextInput(
                label = "开始孵化时间",
                placeholder = "yyyy-MM-dd HH:mm",
                value = draftStartDateTime.value,
                onValueChange = { draftStartDateTime.value = it.take(16) }
            )
        }
    }
    // The chip row writes the chosen ID back; the stored ID is nullable.
    IncubationSpeciesChoiceRow(options = speciesOptions.value, selectedID = draftSpeciesID.value, onSelect = { draftSpeciesID.value = it })
    TeamTextInput(
        label = "备注",
        placeholder = "可记录亲鸟、窝箱、温湿度说明",
        value = draftNotes.value,
        onValueChange = { draftNotes.value = it }
    )
    // Label and enabled state both follow isSubmitting, so clicks have no effect while a save is
    // flagged. The state holders themselves are passed, not their values, so the submit routine
    // can read and change them.
    PrimaryButton(
        text = if (isSubmitting.value) "保存中" else "添加孵化蛋",
        enabled = !isSubmitting.value,
        onClick = { scope.incubationScreenSubmitEgg(isSubmitting = isSubmitting, draftStartDateTime = draftStartDateTime, apiClient = apiClient, headers = headers, draftLabel = draftLabel, eggs = eggs, draftLaidDate = draftLaidDate, draftSpeciesID = draftSpeciesID, draftNotes = draftNotes, showAddEggForm = showAddEggForm, message = message, isLoading = isLoading, cacheKey = cacheKey) }
    )
}
    }
}
