/*
 * Renders one egg row of a lazy list by taking the egg at the given index and giving
 * IncubationEggCard a set of ready-made action callbacks. Each callback comes from a helper that
 * receives the screen's shared MutableState holders, so the card's actions write back into
 * screen-level state such as the egg list, submitting flag, edit fields, message and selected-egg
 * details. The remember keys tie each callback to the egg and to the scope, client, headers and
 * cache key it uses. Any holder left out of a key stays as first captured until a listed key
 * changes.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import java.util.Date

// Card for one incubation egg in the lazy list, with its edit, save, delete, hatch and select actions.
@Composable
internal fun IncubationScreenEggItem(scope: LazyItemScope, index: Int, items: List<IncubationEgg>, incubationScope: CoroutineScope, apiClient: RenriDorApiClient, headers: CompatibilityHeaders, eggsState: androidx.compose.runtime.MutableState<List<IncubationEgg>>, eggsCacheKey: PageOwner, isSubmittingState: androidx.compose.runtime.MutableState<Boolean>, editingEggIDState: androidx.compose.runtime.MutableState<Long?>, editEggLabelState: androidx.compose.runtime.MutableState<String>, editEggLaidDateState: androidx.compose.runtime.MutableState<Date>, editEggStartDateTimeState: androidx.compose.runtime.MutableState<Date>, editEggSpeciesIDState: androidx.compose.runtime.MutableState<Int?>, editEggStatusState: androidx.compose.runtime.MutableState<IncubationEggStatus>, editEggHatchDateState: androidx.compose.runtime.MutableState<Date>, editEggNotesState: androidx.compose.runtime.MutableState<String>, messageState: androidx.compose.runtime.MutableState<String?>, isLoadingState: androidx.compose.runtime.MutableState<Boolean>, selectedEggIDState: androidx.compose.runtime.MutableState<Long?>, selectedLogsState: androidx.compose.runtime.MutableState<List<IncubationWeightLog>>, selectedCalendarState: androidx.compose.runtime.MutableState<Map<Long, List<IncubationCareRecord>>>, selectedDateState: androidx.compose.runtime.MutableState<Date>, displayedMonthState: androidx.compose.runtime.MutableState<Date>, selectedAdviceState: androidx.compose.runtime.MutableState<List<IncubationCareSuggestion>>) {
    // items[index] throws IndexOutOfBoundsException for an index outside items, so the caller must
    // pass an index taken from this same list.
    val egg = items[index]
    // Reading the value during composition subscribes this item to recomposition whenever the
    // submitting flag changes.
    val isSubmitting = isSubmittingState.value
    // Keyed only on egg: the edit-field holders are captured once and kept until egg no longer
    // compares equal.
    val startEditing = remember(egg) { startEditingEgg(egg, editingEggIDState, editEggLabelState, editEggLaidDateState, editEggStartDateTimeState, editEggSpeciesIDState, editEggStatusState, editEggHatchDateState, editEggNotesState) }
    // The package-qualified call reaches the top-level saveEditedEgg rather than the local val of
    // the same name being declared here.
    val saveEditedEgg = remember(incubationScope, apiClient, headers, eggsState, eggsCacheKey, egg) { cn.renridor.android.saveEditedEgg(egg, incubationScope, isSubmittingState, apiClient, headers, messageState, isLoadingState, eggsCacheKey, eggsState) }
    // Save, delete and hatch all receive the same submitting, message, loading, cache-key and
    // egg-list holders.
    val deleteEgg = remember(incubationScope, apiClient, headers, eggsState, eggsCacheKey, egg) { deleteIncubationEgg(egg, incubationScope, isSubmittingState, apiClient, headers, messageState, isLoadingState, eggsCacheKey, eggsState) }
    // Qualified for the same reason as saveEditedEgg above, since the local val shares the
    // function's name.
    val markEggHatched = remember(incubationScope, apiClient, headers, eggsState, eggsCacheKey, egg) { cn.renridor.android.markEggHatched(egg, incubationScope, isSubmittingState, apiClient, headers, messageState, isLoadingState, eggsCacheKey, eggsState) }
    // Selection is given neither eggsState nor the cache key, so its keys omit them; it receives
    // the selected-egg holders instead.
    val selectEgg = remember(incubationScope, apiClient, headers, egg) { selectIncubationEgg(egg, incubationScope, selectedEggIDState, apiClient, headers, selectedLogsState, selectedCalendarState, selectedDateState, displayedMonthState, selectedAdviceState, messageState) }
    // The card gets only the prepared callbacks and the submitting flag, never the state holders
    // themselves.
    IncubationEggCard(
        egg = egg,
        isSubmitting = isSubmitting,
        startEditing = startEditing,
        saveEditedEgg = saveEditedEgg,
        deleteEgg = deleteEgg,
        markEggHatched = markEggHatched,
        selectEgg = selectEgg,
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}
