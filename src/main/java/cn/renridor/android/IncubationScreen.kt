/*
 * Holds all of the incubation page's state as remembered MutableState holders. It passes the
 * holders themselves, not their values, to item classes and action objects, which read and write
 * them directly. For each owner, the page starts from cached eggs, then reloads the eggs and
 * fetches species once in a LaunchedEffect. The list order is fixed: page header, list header,
 * optional message, then the add form or empty card or add chip, then the egg cards, the editor
 * while an egg is being edited, and the detail while an egg is selected.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * The incubation page: the eggs of the account's current mode, the add form, the egg editor and
 * the selected egg's calendar, advice and daily logs. Opens with the cached list and reloads it.
 */
@Composable
internal fun IncubationScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // headers and owner are rebuilt only when currentUser changes. A rebuilt owner restarts the
    // LaunchedEffect and re-seeds eggs.
    val headers = remember(currentUser) { CompatibilityHeaders.from(currentUser) }
    val owner = remember(currentUser) { PageOwner(apiClient, currentUser.id, currentUser.userMode, currentUser.currentTeamId) }
    // Keying on owner means a rebuilt owner starts from its own cached list, or from empty when it
    // has none.
    val eggs = remember(owner) { mutableStateOf(incubationEggCache[owner].orEmpty()) }
    val speciesOptions = remember { mutableStateOf(emptyList<ParrotSpeciesOption>()) }
    // These holders are remembered without keys, so drafts, the selection and flags keep their
    // values when currentUser changes.
    val isLoading = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val showAddEggForm = remember { mutableStateOf(false) }
    val draftLabel = remember { mutableStateOf("") }
    val draftLaidDate = remember { mutableStateOf("") }
    val draftStartDateTime = remember { mutableStateOf("") }
    val draftSpeciesId = remember { mutableStateOf<Int?>(null) }
    val draftNotes = remember { mutableStateOf("") }
    val editingEggId = remember { mutableStateOf<Int?>(null) }
    val editEggLabel = remember { mutableStateOf("") }
    val editEggLaidDate = remember { mutableStateOf("") }
    val editEggStartDateTime = remember { mutableStateOf("") }
    val editEggSpeciesId = remember { mutableStateOf<Int?>(null) }
    val editEggStatus = remember { mutableStateOf("") }
    val editEggHatchDate = remember { mutableStateOf("") }
    val editEggNotes = remember { mutableStateOf("") }
    val selectedEggId = remember { mutableStateOf<Int?>(null) }
    val selectedLogs = remember { mutableStateOf(emptyList<IncubationLogItem>()) }
    val selectedCalendar = remember { mutableStateOf<IncubationCalendarPayload?>(null) }
    val selectedAdvice = remember { mutableStateOf<IncubationAdvicePayload?>(null) }
    // Both start from today in the forms the calendar compares with: an ISO date string, and the
    // first of the current month.
    val selectedDate = remember { mutableStateOf(LocalDate.now().toString()) }
    val displayedMonth = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1)) }
    val logTemperature = remember { mutableStateOf("") }
    val logHumidity = remember { mutableStateOf("") }
    val logNotes = remember { mutableStateOf("") }
    val logCandling = remember { mutableStateOf(false) }
    val editingLogId = remember { mutableStateOf<Int?>(null) }
    BackHandler(onBack = onBack)
    // The species fetch swallows any failure and leaves an empty species list. It runs after
    // incubationScreenLoadEggs returns.
    LaunchedEffect(owner) {
        incubationScreenLoadEggs(scope, isLoading, apiClient, headers, owner, eggs, message)
        speciesOptions.value = runCatching { apiClient.fetchSpecies(headers) }.getOrDefault(emptyList())
    }
    // The selected egg is looked up in the current list on every composition. If it leaves the
    // list, the detail item disappears even though selectedEggId still holds its id.
    val selectedEgg = eggs.value.firstOrNull { it.id == selectedEggId.value }
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(PkTheme.pageTop).statusBarsPadding(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { SubpageHeader(title = "孵化管理", subtitle = "种蛋、每日记录与出雏提醒", onBack = onBack) }
        // Item classes are built on each composition of their item, receive the shared holders,
        // and are invoked with the LazyItemScope.
        item { IncubationListHeaderItem(scope, apiClient, headers, eggs, owner, isLoading, message)(this) }
        // The message item is present only while message is non-empty.
        if (message.value.isNotEmpty()) item { with(IncubationTextItem(message.value)) { invoke() } }
        when {
            // The add form wins over the empty card, so with no eggs and showAddEggForm true the
            // form is shown. Otherwise an empty list shows the empty card, and a non-empty list
            // shows only an add chip.
            showAddEggForm.value -> item {
                IncubationAddEggFormItem(
                    scope, apiClient, eggs, headers, owner, draftLabel, draftLaidDate, draftStartDateTime, speciesOptions,
                    draftSpeciesId, draftNotes, isSubmitting, showAddEggForm, message, isLoading,
                )(this)
            }
            eggs.value.isEmpty() -> item { IncubationEmptyItem(showAddEggForm)(this) }
            else -> item {
                Row(Modifier.padding(horizontal = 16.dp)) {
                    IncubationActionChip("添加孵化蛋", PkTheme.primaryGreen, true) { showAddEggForm.value = true }
                }
            }
        }
        // Keying by id ties each card's item state to its egg across reloads. Ids must be unique
        // within eggs, because LazyColumn rejects duplicate keys.
        items(eggs.value, key = { it.id }) { egg ->
            IncubationEggCard(
                egg = egg,
                isSubmitting = isSubmitting.value,
                onEdit = IncubationScreenEditEggAction(
                    egg, editingEggId, editEggLabel, editEggLaidDate, editEggStartDateTime, editEggSpeciesId, editEggStatus,
                    editEggHatchDate, editEggNotes,
                ),
                onHatched = IncubationScreenHatchEggAction(egg, scope, isSubmitting, apiClient, headers, message, isLoading, owner, eggs),
                onFailed = EggStatusFailedAction(egg, scope, isSubmitting, apiClient, headers, message, isLoading, owner, eggs),
                onDelete = EggDeleteAction(egg, scope, isSubmitting, apiClient, headers, message, isLoading, owner, eggs),
                onSelect = EggDetailLoadAction(
                    egg, scope, selectedEggId, apiClient, headers, selectedLogs, selectedCalendar, selectedDate, displayedMonth,
                    selectedAdvice, message,
                ),
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
        // The editor appears whenever editingEggId is set. It is placed after all the egg cards,
        // not next to the egg being edited.
        if (editingEggId.value != null) item {
            EggEditorItem(
                scope, apiClient, headers, eggs, owner, speciesOptions, editEggLabel, editEggLaidDate, editEggStartDateTime,
                editEggSpeciesId, editEggStatus, editEggHatchDate, editEggNotes, isSubmitting, editingEggId, message, isLoading,
                selectedEggId, selectedLogs, selectedCalendar, selectedAdvice,
            )(this)
        }
        // The detail comes last, below the editor, and receives both the selected egg and the
        // holders it needs to change logs and the selection.
        if (selectedEgg != null) item {
            IncubationDetailItem(
                selectedEgg, scope, apiClient, headers, eggs, selectedLogs, selectedCalendar, selectedAdvice, selectedDate,
                displayedMonth, logTemperature, logHumidity, logNotes, logCandling, editingLogId, isSubmitting, selectedEggId, message,
            )(this)
        }
    }
}
