/*
 * Shows the egg editor card as an item in a lazy list and connects its fields to shared draft
 * state. Each composition reads the current draft values and builds remembered callbacks that
 * write edits back into the same MutableState holders. It passes the values and callbacks to
 * IncubationEggEditorCard. Reset clears the draft through resetEggDraft. Submit passes the draft,
 * together with the list, selection and loading state, to submitEggEdit.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class EggEditorItem(
    private val scope: CoroutineScope,
    private val apiClient: RenriDorApiClient,
    private val headers: CompatibilityHeaders,
    private val eggs: MutableState<List<IncubationEgg>>,
    private val cacheKey: PageOwner,
    private val speciesOptions: MutableState<List<ParrotSpeciesOption>>,
    private val editEggLabel: MutableState<String>,
    private val editEggLaidDate: MutableState<String>,
    private val editEggStartDateTime: MutableState<String>,
    private val editEggSpeciesId: MutableState<Int?>,
    private val editEggStatus: MutableState<String>,
    private val editEggHatchDate: MutableState<String>,
    private val editEggNotes: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val editingEggId: MutableState<Int?>,
    private val message: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val selectedEggId: MutableState<Int?>,
    private val selectedLogs: MutableState<List<IncubationLogItem>>,
    private val selectedCalendar: MutableState<IncubationCalendarPayload?>,
    private val selectedAdvice: MutableState<IncubationAdvicePayload?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Reading .value during composition subscribes this item to each holder, so any change,
        // whether from these callbacks or elsewhere, recomposes the card with fresh values.
        val speciesOptionsValue = speciesOptions.value
        val label = editEggLabel.value
        val laidDate = editEggLaidDate.value
        val startDateTime = editEggStartDateTime.value
        val speciesId = editEggSpeciesId.value
        val status = editEggStatus.value
        val hatchDate = editEggHatchDate.value
        val notes = editEggNotes.value
        val submitting = isSubmitting.value
        // Callbacks are kept in the composition so they are created only once per item
        val onLabelChange = remember { { value: String -> editEggLabel.value = value } }
        // Keeps at most 10 characters of the laid date, so a 12-character paste stores only its
        // first 10.
        val onLaidDateChange = remember { { value: String -> editEggLaidDate.value = value.take(10) } }
        // Keeps at most 16 characters of the start date-time, so a 19-character entry loses its
        // last 3.
        val onStartDateTimeChange = remember { { value: String -> editEggStartDateTime.value = value.take(16) } }
        val onSpeciesChange = remember { { value: Int? -> editEggSpeciesId.value = value } }
        val onStatusChange = remember { { value: String -> editEggStatus.value = value } }
        // The hatch date uses the same 10-character limit as the laid date.
        val onHatchDateChange = remember { { value: String -> editEggHatchDate.value = value.take(10) } }
        val onNotesChange = remember { { value: String -> editEggNotes.value = value } }
        // These lambdas read and write the holders when they are called rather than capturing
        // values, so a single remembered instance still acts on the current draft.
        val onReset = remember {
            {
                resetEggDraft(editingEggId, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes)
            }
        }
        // Unlike the keyless callbacks, this one is rebuilt whenever scope, apiClient, headers,
        // eggs or cacheKey changes; the other holders it passes are not keys.
        val onSubmit = remember(scope, apiClient, headers, eggs, cacheKey) {
            {
                submitEggEdit(scope, editingEggId, isSubmitting, apiClient, headers, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes, message, isLoading, cacheKey, eggs, selectedEggId, selectedLogs, selectedCalendar, selectedAdvice)
            }
        }
        // The card receives plain values plus the callbacks, with 16 dp of horizontal padding.
        IncubationEggEditorCard(speciesOptionsValue, label, laidDate, startDateTime, speciesId, status, hatchDate, notes, submitting, onLabelChange, onLaidDateChange, onStartDateTimeChange, onSpeciesChange, onStatusChange, onHatchDateChange, onNotesChange, onReset, onSubmit, Modifier.padding(horizontal = 16.dp))
    }
}
