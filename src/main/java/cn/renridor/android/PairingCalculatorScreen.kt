/*
 * Keeps all of the calculator's state as remembered MutableState objects here and hands them to
 * the item composables, which read and write them directly. Species load once per user. Any parent
 * change in the picker sheet goes through invalidate(), which clears results and bumps
 * calculationGeneration. Each new results value restarts an effect that builds the gene summaries,
 * the model hint and the best-mate suggestions. The three top-level functions below load, delete
 * and clear saved pairings. Each one launches on a passed scope and reports its outcome through
 * message.
 */
package cn.renridor.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 鹦鹉配对计算器：选择物种和双亲的羽色与携带基因，由服务器计算后代颜色概率（全部、公、母），
 * 可保存为配对记录；记录页可删除或清空。计算为会员功能。
 */
@Composable
internal fun PairingCalculatorScreen(apiClient: RenriDorApiClient, currentUser: AppUser, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Holds "calculator" or "records". Only "records" is tested below, so any other value shows
    // the calculator.
    val selectedTab = remember { mutableStateOf("calculator") }
    val isRecordsLoading = remember { mutableStateOf(false) }
    val records = remember { mutableStateOf(emptyList<PairingRecordItem>()) }
    // One status line shared by both tabs, fed by species and record errors and confirmations. A
    // null or blank value hides it.
    val message = remember { mutableStateOf<String?>(null) }
    // Starts true so the calculator reads as loading until the species request ends, whether it
    // succeeds or fails.
    val isLoading = remember { mutableStateOf(true) }
    val species = remember { mutableStateOf(emptyList<ParrotSpeciesOption>()) }
    // Null until a species is picked. While it is null, config and every option list below stay
    // empty.
    val selectedSpeciesID = remember { mutableStateOf<Int?>(null) }
    // Sets of split ids. The mother's choices come from motherSplitOptions, which leaves out
    // sex-linked loci.
    val motherSplits = remember { mutableStateOf(emptySet<String>()) }
    val fatherSplits = remember { mutableStateOf(emptySet<String>()) }
    // Only ever grows, by one for each parent change in invalidate(). The mini-card and
    // calculation items receive it together with the result states.
    val calculationGeneration = remember { mutableStateOf(0) }
    // Gates both the suggestion effect and the per-sex result cards. It returns to false after
    // invalidate(), even though a calculation was shown.
    val hasCalculated = remember { mutableStateOf(false) }
    val results = remember { mutableStateOf(emptyList<PairingResult>()) }
    val maleResults = remember { mutableStateOf(emptyList<PairingResult>()) }
    val femaleResults = remember { mutableStateOf(emptyList<PairingResult>()) }
    val motherGeneSummary = remember { mutableStateOf("") }
    val fatherGeneSummary = remember { mutableStateOf("") }
    val quakerAssumptionHint = remember { mutableStateOf("") }
    val motherColor = remember { mutableStateOf("") }
    // Suggestions hold NoPairingSuggestion instead of null when there is nothing to suggest.
    val bestFatherSuggestion = remember { mutableStateOf(NoPairingSuggestion) }
    // Which parent's picker sheet is open; null closes it.
    val activePlumageRole = remember { mutableStateOf<PairingPlumageRole?>(null) }
    val fatherColor = remember { mutableStateOf("") }
    val bestMotherSuggestion = remember { mutableStateOf(NoPairingSuggestion) }
    val isCalculating = remember { mutableStateOf(false) }
    // When true, the membership dialog at the bottom is shown. Both its dismiss and its button set
    // it back to false.
    val calculationNeedsMembership = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }

    // Recomputed on every recomposition. It is null when nothing is selected or when the id is
    // missing from the loaded list.
    val selectedSpecies = species.value.firstOrNull { it.id == selectedSpeciesID.value }
    // Keyed on the species, so the plumage JSON is parsed again only when the selected species
    // changes.
    val config = remember(selectedSpecies) { selectedSpecies?.let { PairingEngine.config(it.plumageJson, it.name) } }
    val colorOptions = config?.let { PairingEngine.colorOptions(selectedSpecies?.name.orEmpty(), it) }.orEmpty()
    // All option lists are empty while config is null. The father is offered every split, and the
    // mother only the splits that are not sex-linked.
    val splitOptions = config?.let { PairingEngine.splitOptions(selectedSpecies?.name.orEmpty(), it) }.orEmpty()
    val motherSplitOptions = config?.let { PairingEngine.splitOptions(selectedSpecies?.name.orEmpty(), it, includeSexLinked = false) }.orEmpty()
    // Membership is needed only when membershipEnabled is exactly true and the tier is null, blank
    // or "free". For example, membershipEnabled null gives false, so calculation is not gated.
    val needsMembership = currentUser.membershipEnabled == true && currentUser.effectiveTier.let { it.isNullOrBlank() || it == "free" }

    // Sends system back to onBack.
    BackHandler(onBack = onBack)
    // Keyed on the user id, so species load again for another user but not on recomposition. A
    // failure leaves species empty and shows the exception text or a fallback.
    LaunchedEffect(currentUser.id) {
        runCatching { apiClient.fetchSpecies(CompatibilityHeaders.from(currentUser)) }
            .onSuccess { species.value = it }
            .onFailure { message.value = it.message ?: "物种加载失败" }
        // Cleared after both outcomes, so a failed request never leaves the calculator stuck
        // loading.
        isLoading.value = false
    }
    // After each calculation: the parents' genotypes as chosen, the model's assumptions and the best mates.
    LaunchedEffect(results.value) {
        // With no shown calculation, no species or no config, only the suggestions are reset. The
        // summaries keep their old text.
        if (!hasCalculated.value || selectedSpecies == null || config == null) {
            bestFatherSuggestion.value = NoPairingSuggestion
            bestMotherSuggestion.value = NoPairingSuggestion
            return@LaunchedEffect
        }
        // Turns split ids into labels. For example, colour A with one label B gives A（携带B）, and
        // with no labels it gives just A.
        fun summary(color: String, splits: Set<String>) = PairingEngine.splitLabels(config, splits.toList())
            .let { labels -> if (labels.isEmpty()) color else "$color（携带${labels.joinToString("、")}）" }
        motherGeneSummary.value = summary(motherColor.value, motherSplits.value)
        fatherGeneSummary.value = summary(fatherColor.value, fatherSplits.value)
        // Types are listed in a fixed order, and any type with no loci in config is skipped.
        val types = listOf("recessive" to "常染色体隐性", "sex-linked" to "伴性隐性", "dominant" to "显性")
        // Within each type, the locus labels are joined and the type word is appended, then the
        // groups are joined after the model version. For example, two recessive loci A and B and
        // nothing else give 模型 v：A、B为常染色体隐性；未标注携带的基因按不携带计算.
        quakerAssumptionHint.value = types.mapNotNull { (type, word) ->
            config.loci.values.filter { it.type == type }.takeIf { it.isNotEmpty() }?.joinToString("、", postfix = "为$word") { it.label }
        }.joinToString("，", prefix = "模型 ${config.modelVersion}：", postfix = "；未标注携带的基因按不携带计算")
        // A new results value cancels this run, so a slow request for old results never writes. On
        // failure the suggestions keep their previous values.
        runCatching {
            pairingSuggestions(
                apiClient, CompatibilityHeaders.from(currentUser), selectedSpecies, motherColor.value, fatherColor.value,
                motherSplits.value.toList(), fatherSplits.value.toList(), colorOptions, results.value,
            )
        }.onSuccess {
            // A missing side falls back to the empty suggestion.
            bestFatherSuggestion.value = it.father ?: NoPairingSuggestion
            bestMotherSuggestion.value = it.mother ?: NoPairingSuggestion
        }
    }
    // A new parent makes any shown result stale.
    fun invalidate() {
        // Keeps the parents' colours, splits and gene summaries. It does not touch the suggestions
        // directly. If results held anything, emptying it restarts the effect above, which resets
        // the suggestions because hasCalculated is now false.
        calculationGeneration.value += 1
        hasCalculated.value = false
        results.value = emptyList()
        maleResults.value = emptyList()
        femaleResults.value = emptyList()
        quakerAssumptionHint.value = ""
    }

    Box(Modifier.fillMaxSize().background(PkTheme.pageTop)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The tabs and clear-all items return lambdas over the item scope, which are invoked
            // here with this.
            item { with(PairingCalculatorHeaderItem(onBack)) { Content() } }
            item { PairingCalculatorTabsItem(scope, apiClient, currentUser, selectedTab, isRecordsLoading, records, message)(this) }
            // Shown on both tabs. Blank text is treated like null.
            message.value?.takeIf { it.isNotBlank() }?.let { text ->
                item { with(PairingResultTextItem(text)) { Content() } }
            }
            if (selectedTab.value == "records") {
                item { PairingClearAllItem(scope, apiClient, currentUser, records, message)(this) }
                // With no records, the placeholder reads as loading while a load or delete runs,
                // and as empty otherwise.
                if (records.value.isEmpty()) {
                    item {
                        Text(
                            if (isRecordsLoading.value) "正在加载配对记录..." else "暂无配对记录",
                            color = PkTheme.secondaryText,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(horizontal = 20.dp),
                        )
                    }
                }
                // Keyed by record id, so removing one record keeps the other items' state. Ids
                // must be unique, because LazyColumn rejects duplicate keys.
                items(records.value, key = { it.id }) { record ->
                    PairingRecordCard(
                        record = record,
                        onDelete = PairingRecordDeleteAction(record, scope, apiClient, currentUser, isRecordsLoading, records, message),
                        modifier = Modifier.padding(horizontal = 20.dp),
                    )
                }
            } else {
                item {
                    PairingMiniCardItem(
                        selectedSpecies, motherSplitOptions, splitOptions, config, isLoading, species, selectedSpeciesID,
                        motherSplits, fatherSplits, calculationGeneration, hasCalculated, results, maleResults, femaleResults,
                        motherGeneSummary, fatherGeneSummary, quakerAssumptionHint, motherColor, bestFatherSuggestion,
                        activePlumageRole, fatherColor, bestMotherSuggestion,
                    ).Content(this)
                }
                item {
                    PairingCalculatorButtonItem(
                        colorOptions, needsMembership, scope, selectedSpecies, config, apiClient, currentUser, isCalculating,
                        isLoading, calculationNeedsMembership, motherColor, fatherColor, calculationGeneration, hasCalculated,
                        results, maleResults, femaleResults, message, motherSplits, fatherSplits, selectedSpeciesID,
                    )
                }
                item { PairingResultsItem(hasCalculated, results) }
                // The per-sex cards appear only after a calculation, and invalidate() removes them
                // again.
                if (hasCalculated.value) {
                    item { PairingResultCard("公鸟后代", "暂无可展示结果", maleResults.value, Modifier.padding(horizontal = 20.dp)) }
                    item { PairingResultCard("母鸟后代", "暂无可展示结果", femaleResults.value, Modifier.padding(horizontal = 20.dp)) }
                }
                // The save item is absent until a selected species yields a non-null config.
                if (config != null) {
                    item {
                        with(
                            PairingSaveItem(
                                selectedSpecies, scope, apiClient, config, currentUser, isSaving, results, message, motherColor,
                                fatherColor, motherSplits, fatherSplits, isRecordsLoading, records, selectedTab,
                            ),
                        ) { Content() }
                    }
                }
            }
        }
        // The one picker edits whichever parent is active by swapping in that parent's state
        // objects. Every colour or split change calls invalidate(), so old results never sit
        // beside new parents.
        activePlumageRole.value?.let { role ->
            val isMother = role == PairingPlumageRole.Mother
            val color = if (isMother) motherColor else fatherColor
            // Split toggling removes the id if it is present and adds it otherwise. Because this
            // is a set, an id can never appear twice.
            val splits = if (isMother) motherSplits else fatherSplits
            PairingPlumagePicker(
                role = role,
                colorOptions = colorOptions,
                splitOptions = if (isMother) motherSplitOptions else splitOptions,
                color = color.value,
                selectedSplitIds = splits.value,
                onColorChange = {
                    color.value = it
                    invalidate()
                },
                onSplitToggle = {
                    splits.value = if (it.id in splits.value) splits.value - it.id else splits.value + it.id
                    invalidate()
                },
                onDismiss = { activePlumageRole.value = null },
            )
        }
        // Shown while calculationNeedsMembership is true. Both ways of closing it reset the flag.
        if (calculationNeedsMembership.value) {
            AlertDialog(
                onDismissRequest = { calculationNeedsMembership.value = false },
                confirmButton = { TextButton(onClick = { calculationNeedsMembership.value = false }) { Text("知道了") } },
                title = { Text("会员功能") },
                text = { Text("配对计算为会员功能，开通会员后即可使用。") },
            )
        }
    }
}

/**
 * Stands in for "no suggestion": an empty name with a 0.0 value.
 */
private val NoPairingSuggestion = PairingSuggestion("", 0.0)

/** Loads the saved pairings into [records]; a failure shows as the message. */
internal fun `PairingCalculatorScreen$loadRecords`(
    scope: CoroutineScope,
    isRecordsLoading: MutableState<Boolean>,
    client: RenriDorApiClient,
    user: AppUser,
    records: MutableState<List<PairingRecordItem>>,
    message: MutableState<String?>,
) {
    // Set before the launch, so the placeholder reads as loading at once. It is reset after the
    // request, whatever the outcome.
    isRecordsLoading.value = true
    scope.launch {
        // Success replaces the whole list. Failure keeps the old records and changes only message.
        runCatching { client.fetchPairingRecords(CompatibilityHeaders.from(user)) }
            .onSuccess { records.value = it }
            .onFailure { message.value = it.message ?: "配对记录加载失败" }
        isRecordsLoading.value = false
    }
}

/** Deletes every saved pairing of the user. */
internal fun `PairingCalculatorScreen$clearRecords`(
    scope: CoroutineScope,
    client: RenriDorApiClient,
    user: AppUser,
    records: MutableState<List<PairingRecordItem>>,
    message: MutableState<String?>,
) {
    // Raises no loading flag, unlike load and delete. The list is emptied only after the server
    // call succeeds.
    scope.launch {
        runCatching { client.clearPairingRecords(CompatibilityHeaders.from(user)) }
            .onSuccess {
                records.value = emptyList()
                message.value = "已清空配对记录"
            }
            .onFailure { message.value = it.message ?: "清空失败" }
    }
}

/** Deletes one saved pairing and drops it from [records]. */
internal fun `PairingCalculatorScreen$deleteRecord`(
    scope: CoroutineScope,
    client: RenriDorApiClient,
    user: AppUser,
    isRecordsLoading: MutableState<Boolean>,
    records: MutableState<List<PairingRecordItem>>,
    message: MutableState<String?>,
    id: Int,
) {
    isRecordsLoading.value = true
    scope.launch {
        runCatching { client.deletePairingRecord(id, CompatibilityHeaders.from(user)) }
            .onSuccess {
                // Drops the record locally by id after the server call succeeds, so no reload is
                // needed. A failed delete leaves the list as it was.
                records.value = records.value.filterNot { it.id == id }
                message.value = "已删除配对记录"
            }
            .onFailure { message.value = it.message ?: "删除失败" }
        isRecordsLoading.value = false
    }
}
