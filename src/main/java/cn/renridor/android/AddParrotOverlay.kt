package cn.renridor.android

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Adds a parrot, or claims one with a transfer code. The form lives in a ParrotFormDraft that survives
 * process death, its photo (picked or taken) copied into the cache; species, and in team mode the team's
 * members and groups, load when it opens. [onCreated] follows a saved parrot or claim.
 */
@Composable
internal fun AddParrotOverlay(apiClient: RenriDorApiClient, currentUser: AppUser, onDismiss: () -> Unit, onCreated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val draftScope = "add-parrot-${currentUser.id}"
    val draft = rememberParrotFormDraft(draftScope, null) { ParrotFormDraft(draftScope, null) }
    val speciesOptions = remember { mutableStateOf<List<ParrotSpeciesOption>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val isTeamMode = remember { mutableStateOf(currentUser.userMode == "team" && currentUser.currentTeamId != null) }
    val canEditGroup = remember { mutableStateOf(false) }
    val keeperOptions = remember { mutableStateOf<List<TeamMemberOption>>(emptyList()) }
    val teamGroups = remember { mutableStateOf<List<TeamGroupOption>>(emptyList()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showSpecies = remember { mutableStateOf(false) }
    val showKeeper = remember { mutableStateOf(false) }
    val showGroup = remember { mutableStateOf(false) }
    val showColor = remember { mutableStateOf(false) }
    val showSplit = remember { mutableStateOf(false) }
    val showBirthPlace = remember { mutableStateOf(false) }
    val showStage = remember { mutableStateOf(false) }
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { picked ->
            storeDraftPhoto(draft, context, context.contentResolver.getType(picked) ?: "image/jpeg") { out ->
                context.contentResolver.openInputStream(picked)?.use { it.copyTo(out) }
            }
        }
    }
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { taken -> storeDraftPhoto(draft, context, "image/jpeg") { out -> taken.compress(Bitmap.CompressFormat.JPEG, 90, out) } }
    }
    LaunchedEffect(currentUser.id) {
        val headers = CompatibilityHeaders.from(currentUser)
        loadResult { apiClient.fetchSpecies(headers) }
            .onSuccess { speciesOptions.value = it }
            .onFailure { errorMessage.value = it.message ?: "品种加载失败" }
        isLoading.value = false
        val teamId = currentUser.currentTeamId
        if (isTeamMode.value && teamId != null) {
            loadResult { apiClient.fetchTeamMembers(teamId, headers) }.onSuccess { members ->
                keeperOptions.value = members
                canEditGroup.value = members.firstOrNull { it.userID == currentUser.id }?.role in listOf("owner", "admin")
            }
            loadResult { apiClient.fetchTeamGroups(teamId, headers) }.onSuccess { teamGroups.value = it }
        }
    }
    BackHandler(onBack = onDismiss)

    val selectedSpecies = speciesOptions.value.firstOrNull { it.id == draft.selectedSpeciesID.value }
    val plumageOptions = selectedSpecies?.let { species ->
        PairingEngine.config(species.plumageJson, species.name)?.let {
            PairingEngine.colorOptions(species.name, it) to PairingEngine.splitOptions(species.name, it)
        }
    } ?: (emptyList<String>() to emptyList())
    val stages = listOf("雏鸟（约1个月）" to 1L, "幼鸟（约3个月）" to 3L, "亚成鸟（约6个月）" to 6L, "成鸟（1岁以上）" to 12L)
    val selectedPhoto = draft.photoUri.value?.let { FeedbackPhotoDraft(Uri.parse(it), draft.photoFileName.value, draft.photoMimeType.value) }
    // The empty pointerInput takes the touches that would reach the page beneath.
    Column(Modifier.fillMaxSize().background(PkTheme.pageTop).pointerInput(Unit) {}.statusBarsPadding().imePadding()) {
        SubpageHeader("添加鹦鹉", "新建档案，或用过户码认领", onDismiss)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SettingsSegmentedControl(AddParrotMode.entries.map { it.name to it.title }, draft.addMode.value.name) {
                draft.addMode.value = AddParrotMode.valueOf(it)
            }
            if (draft.addMode.value == AddParrotMode.Create) {
                AddParrotFormContent(
                    draft.name, selectedSpecies,
                    keeperOptions.value.firstOrNull { it.id == draft.selectedKeeperID.value }?.displayName.orEmpty(),
                    teamGroups.value.firstOrNull { it.id == draft.selectedGroupID.value }?.name.orEmpty(),
                    draft.ringNumber, draft.selectedKeeperID, draft.selectedGroupID, false, draft.weightText, draft.gender,
                    plumageOptions, draft.color, draft.selectedSplitIDs,
                    listOf(draft.birthPlaceProvince, draft.birthPlaceCity, draft.birthPlaceCounty).map { it.value }
                        .filter { it.isNotBlank() }.joinToString(" ").ifEmpty { draft.birthPlace.value },
                    stages.getOrNull(draft.stageIndex.value)?.first.orEmpty(), context, draft.birthDate, draft.acquisitionDate,
                    selectedPhoto, photoPicker, cameraLauncher, draft, draft.notes, isLoading, showSpecies, isTeamMode,
                    canEditGroup, keeperOptions, teamGroups, isSubmitting, showKeeper, showGroup, showColor, showSplit,
                    showBirthPlace, showStage,
                )()
            } else {
                AddParrotTextInput("过户码", draft.claimCode.value, "请输入对方提供的过户码", KeyboardType.Text) { draft.claimCode.value = it }
                Text("认领后，这只鹦鹉和它的档案会转到您的名下。", color = PkTheme.secondaryText, fontSize = 13.sp)
            }
            errorMessage.value?.let { Text(it, color = PkTheme.sick, fontSize = 13.sp) }
            PrimaryButton(if (draft.addMode.value == AddParrotMode.Create) "保存" else "认领", isLoading = isSubmitting.value) {
                scope.launch {
                    submitAddParrot(
                        isSubmitting, errorMessage, currentUser, false, null, selectedPhoto, apiClient, context, draft.name,
                        draft.selectedSpeciesID, draft.gender, draft.healthStatus, draft.weightText, draft.ringNumber, draft.notes,
                        draft.color, draft.birthDate, draft.acquisitionDate, draft.birthPlace, draft.addMode, draft.claimCode,
                        draft.birthPlaceProvince, draft.birthPlaceCity, draft.birthPlaceCounty, draft.selectedSplitIDs,
                        draft.selectedKeeperID, isTeamMode, canEditGroup, draft.selectedGroupID, { onCreated() }, onCreated, draft,
                    )
                }
            }
        }
    }

    fun close(flag: MutableState<Boolean>): () -> Unit = { flag.value = false }
    if (showSpecies.value) {
        AddParrotChoiceDialog("选择品种", speciesOptions.value.map { it.name }, { speciesOptions.value[it].id == draft.selectedSpeciesID.value }, { index ->
            if (speciesOptions.value[index].id != draft.selectedSpeciesID.value) {
                draft.color.value = ""
                draft.selectedSplitIDs.value = emptySet()
            }
            draft.selectedSpeciesID.value = speciesOptions.value[index].id
            showSpecies.value = false
        }, close(showSpecies))
    }
    if (showColor.value) {
        AddParrotChoiceDialog("选择羽色", plumageOptions.first, { plumageOptions.first[it] == draft.color.value }, {
            draft.color.value = plumageOptions.first[it]
            showColor.value = false
        }, close(showColor))
    }
    if (showSplit.value) {
        val splits = plumageOptions.second
        AddParrotChoiceDialog("携带基因", splits.map { it.name }, { splits[it].id in draft.selectedSplitIDs.value }, {
            val id = splits[it].id
            draft.selectedSplitIDs.value = if (id in draft.selectedSplitIDs.value) draft.selectedSplitIDs.value - id else draft.selectedSplitIDs.value + id
        }, close(showSplit))
    }
    if (showKeeper.value) {
        AddParrotChoiceDialog("选择饲养员", keeperOptions.value.map { it.displayName }, { keeperOptions.value[it].id == draft.selectedKeeperID.value }, {
            val member = keeperOptions.value[it]
            draft.selectedKeeperID.value = member.id
            if (draft.selectedGroupID.value == null) draft.selectedGroupID.value = member.groupID
            showKeeper.value = false
        }, close(showKeeper), keeperOptions.value.map { it.groupName })
    }
    if (showGroup.value) {
        AddParrotChoiceDialog("选择分组", teamGroups.value.map { it.name }, { teamGroups.value[it].id == draft.selectedGroupID.value }, {
            draft.selectedGroupID.value = teamGroups.value[it].id
            showGroup.value = false
        }, close(showGroup), teamGroups.value.map { it.displayScope })
    }
    if (showStage.value) {
        AddParrotChoiceDialog("生长阶段", stages.map { it.first }, { it == draft.stageIndex.value }, {
            draft.stageIndex.value = it
            draft.birthDate.value = LocalDate.now().minusMonths(stages[it].second).toString()
            showStage.value = false
        }, close(showStage))
    }
    if (showBirthPlace.value) {
        ParrotSheet("出生地", close(showBirthPlace)) {
            AddParrotTextInput("省", draft.birthPlaceProvince.value, "例如 四川省", KeyboardType.Text) { draft.birthPlaceProvince.value = it }
            AddParrotTextInput("市", draft.birthPlaceCity.value, "例如 成都市", KeyboardType.Text) { draft.birthPlaceCity.value = it }
            AddParrotTextInput("区/县", draft.birthPlaceCounty.value, "例如 武侯区", KeyboardType.Text) { draft.birthPlaceCounty.value = it }
            PrimaryButton("完成") {
                draft.birthPlace.value = draft.birthPlaceProvince.value + draft.birthPlaceCity.value + draft.birthPlaceCounty.value
                showBirthPlace.value = false
            }
        }
    }
}
