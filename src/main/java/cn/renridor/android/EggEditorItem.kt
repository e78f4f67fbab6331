package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy-list item that shows the egg editor card and connects each draft field's state holder to
 * its change callback and to the reset and submit actions.
 */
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
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * Each remembered slot comes back untyped, so every callback is cast back to its function type
     * when it is passed to the card.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
    // When the composer can skip, everything below is bypassed, including the state reads and the
    // callback setup.
    if ((changed and 0x11) == 0x10 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        if (isTraceInProgress()) {
            traceEventStart(1550716559, changed, -1, "cn.renridor.android.IncubationScreen.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:22390)")
        }
        // Reading each value here subscribes this item, so an edit in any draft field recomposes
        // it with the new text.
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
        composer.startReplaceGroup(-1929319318)
        // Remembered slots are matched by their position inside each keyed group, so these groups
        // must keep this order and their distinct keys.
        var onLabelChange = composer.rememberedValue()
        if (onLabelChange === Composer.Empty) {
        onLabelChange = { value: String -> editEggLabel.value = value }
        composer.updateRememberedValue(onLabelChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929317322)
        var onLaidDateChange = composer.rememberedValue()
        if (onLaidDateChange === Composer.Empty) {
        // Input longer than 10 characters is cut, so an 11th keystroke leaves the value unchanged.
        onLaidDateChange = { value: String -> editEggLaidDate.value = value.take(10) }
        composer.updateRememberedValue(onLaidDateChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929314789)
        var onStartDateTimeChange = composer.rememberedValue()
        if (onStartDateTimeChange === Composer.Empty) {
        // The start date-time text is cut the same way, at 16 characters.
        onStartDateTimeChange = { value: String -> editEggStartDateTime.value = value.take(16) }
        composer.updateRememberedValue(onStartDateTimeChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929312306)
        var onSpeciesChange = composer.rememberedValue()
        if (onSpeciesChange === Composer.Empty) {
        onSpeciesChange = { value: Int? -> editEggSpeciesId.value = value }
        composer.updateRememberedValue(onSpeciesChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929310261)
        var onStatusChange = composer.rememberedValue()
        if (onStatusChange === Composer.Empty) {
        onStatusChange = { value: String -> editEggStatus.value = value }
        composer.updateRememberedValue(onStatusChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929308201)
        var onHatchDateChange = composer.rememberedValue()
        if (onHatchDateChange === Composer.Empty) {
        // Hatch date uses the same 10-character cap as the laid date.
        onHatchDateChange = { value: String -> editEggHatchDate.value = value.take(10) }
        composer.updateRememberedValue(onHatchDateChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929305910)
        var onNotesChange = composer.rememberedValue()
        if (onNotesChange === Composer.Empty) {
        onNotesChange = { value: String -> editEggNotes.value = value }
        composer.updateRememberedValue(onNotesChange)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929304184)
        var onReset = composer.rememberedValue()
        if (onReset === Composer.Empty) {
        onReset = {
            resetEggDraft(editingEggId, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes)
        }
        composer.updateRememberedValue(onReset)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1929302520)
        // Submit is the only callback with keys. It is rebuilt when the scope, client, headers,
        // eggs holder or cache key changes, so a submission does not keep using a replaced
        // instance.
        val inputsChanged = composer.changedInstance(scope) or composer.changedInstance(apiClient) or composer.changed(headers) or composer.changed(eggs) or composer.changedInstance(cacheKey)
        var onSubmit = composer.rememberedValue()
        if (inputsChanged || onSubmit === Composer.Empty) {
        onSubmit = {
            submitEggEdit(scope, editingEggId, isSubmitting, apiClient, headers, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes, message, isLoading, cacheKey, eggs, selectedEggId, selectedLogs, selectedCalendar, selectedAdvice)
        }
        composer.updateRememberedValue(onSubmit)
        }
        composer.endReplaceGroup()
        IncubationEggEditorCard(speciesOptionsValue, label, laidDate, startDateTime, speciesId, status, hatchDate, notes, submitting, onLabelChange as (String) -> Unit, onLaidDateChange as (String) -> Unit, onStartDateTimeChange as (String) -> Unit, onSpeciesChange as (Int?) -> Unit, onStatusChange as (String) -> Unit, onHatchDateChange as (String) -> Unit, onNotesChange as (String) -> Unit, onReset as () -> Unit, onSubmit as () -> Unit, Modifier.padding(horizontal = 16.dp), composer, 0x30000000, 0x61B6DB6, 0)
        // Closes the trace span opened above; both ends run only while tracing is active.
        if (isTraceInProgress()) {
        traceEventEnd()
        }
    }
    }
}
