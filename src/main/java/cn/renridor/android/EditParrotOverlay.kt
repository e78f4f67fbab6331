/*
 * Holds every editable field as its own state, seeded once from detail when the overlay enters
 * composition. The form is laid out as lazy items, each getting only the holders it reads or
 * writes. The species fetch runs on open and ends loading whether it succeeds or fails. The save
 * item receives every holder together with the client, scope and callbacks.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Edits a parrot's profile, its avatar and photo picked from the gallery; species load when it opens and
 * the one of the detail's species name is preselected. [onSaved] gets the saved detail.
 */
@Composable
internal fun EditParrotOverlay(detail: ParrotDetail, apiClient: RenriDorApiClient, currentUser: AppUser, onDismiss: () -> Unit, onSaved: (ParrotDetail) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true, so the species and save items see loading until the fetch below finishes.
    val isLoading = remember { mutableStateOf(true) }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val speciesOptions = remember { mutableStateOf<List<ParrotSpeciesOption>>(emptyList()) }
    val selectedSpeciesID = remember { mutableStateOf<Int?>(null) }
    val name = remember { mutableStateOf(detail.name) }
    // A missing gender or health status starts as "unknown" or "healthy"; the optional text fields
    // below start empty instead of null.
    val gender = remember { mutableStateOf(detail.gender ?: "unknown") }
    val healthStatus = remember { mutableStateOf(detail.healthStatus ?: "healthy") }
    val weightText = remember { mutableStateOf(detail.weight?.let(::trimRecordDouble).orEmpty()) }
    val ringNumber = remember { mutableStateOf(detail.ringNumber.orEmpty()) }
    val notes = remember { mutableStateOf(detail.notes.orEmpty()) }
    val color = remember { mutableStateOf(detail.color.orEmpty()) }
    val birthDate = remember { mutableStateOf(detail.birthDate.orEmpty()) }
    val acquisitionDate = remember { mutableStateOf(detail.acquisitionDate.orEmpty()) }
    val birthPlace = remember { mutableStateOf(detail.birthPlace.orEmpty()) }
    val selectedAvatar = remember { mutableStateOf<FeedbackPhotoDraft?>(null) }
    val selectedPhoto = remember { mutableStateOf<FeedbackPhotoDraft?>(null) }
    // GetContent hands back null when the user cancels, and the let skips it, so an earlier pick
    // survives.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { selectedAvatar.value = photoDraftFromUri(context, it) }
    }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { selectedPhoto.value = photoDraftFromUri(context, it) }
    }
    // Keyed on detail.id, the fetch restarts only if a different parrot is passed, and it is
    // cancelled when the overlay leaves composition.
    LaunchedEffect(detail.id) {
        loadResult { apiClient.fetchSpecies(CompatibilityHeaders.from(currentUser)) }
            .onSuccess { options ->
                speciesOptions.value = options
                // Preselection matches the species name exactly: a detail naming a species absent
                // from the list, or naming none, leaves the selection null.
                selectedSpeciesID.value = options.firstOrNull { it.name == detail.speciesName }?.id
            }
            .onFailure { errorMessage.value = it.message ?: "品种加载失败" }
        // Runs after either branch, so a failed fetch still clears isLoading.
        isLoading.value = false
    }
    // System back calls onDismiss, which the header also receives.
    BackHandler(onBack = onDismiss)
    // imePadding lifts the list above the keyboard, and statusBarsPadding keeps the header below
    // the status bar.
    LazyColumn(
        Modifier.fillMaxSize().background(PkTheme.pageTop).statusBarsPadding().imePadding(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { SubpageHeader("编辑鹦鹉", detail.name, onDismiss) }
        // Several item builders return a value that is then invoked with the LazyItemScope; the
        // photo item and the plain text fields compose directly.
        item { EditParrotAvatarItem(detail, avatarPicker, selectedAvatar, isSubmitting)(this) }
        item { EditParrotPhotoItem(detail, photoPicker, selectedPhoto, isSubmitting) }
        item { EditParrotNameItem(name)(this) }
        item { EditParrotSpeciesItem(isLoading, speciesOptions, selectedSpeciesID)(this) }
        item { EditParrotGenderItem(gender)(this) }
        item { EditParrotHealthStatusItem(healthStatus)(this) }
        item { EditParrotWeightField(weightText) }
        item { EditParrotRingNumberField(ringNumber) }
        item { EditParrotOverlayColorItem(color)(this) }
        item { EditParrotOverlayBirthDateItem(birthDate)(this) }
        item { EditParrotOverlayAcquisitionDateItem(acquisitionDate)(this) }
        item { EditParrotBirthPlaceField(birthPlace) }
        item { EditParrotNotesField(notes) }
        item { EditParrotErrorItem(errorMessage) }
        item {
            EditParrotSaveItem(
                scope, currentUser, context, apiClient, detail, onSaved, isSubmitting, isLoading, name, errorMessage, selectedPhoto,
                selectedAvatar, selectedSpeciesID, gender, healthStatus, weightText, ringNumber, notes, color, birthDate,
                acquisitionDate, birthPlace,
            )(this)
        }
    }
}
