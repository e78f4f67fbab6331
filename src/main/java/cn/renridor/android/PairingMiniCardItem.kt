/*
 * Draws the pairing-settings card: a species picker, one plumage section each for mother and
 * father, the config scope and notice text, and an optional gene-model card. Shared MutableState
 * holders are passed in by the caller, read here during composition and written from the
 * callbacks. Picking a species clears the chosen splits and all earlier results and bumps the
 * calculation generation. Opening a plumage section only records which role is active in
 * activePlumageRole.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * selectedSpecies, the two option lists and config are plain values that stay fixed for this
 * instance, while the MutableState fields are read inside Content, so Compose recomposes when any
 * of them changes.
 */
internal class PairingMiniCardItem(
    private val selectedSpecies: ParrotSpeciesOption?,
    private val motherSplitOptions: List<PlumageSplitOption>,
    private val splitOptions: List<PlumageSplitOption>,
    private val config: PairingPlumageConfig?,
    private val isLoading: MutableState<Boolean>,
    private val species: MutableState<List<ParrotSpeciesOption>>,
    private val selectedSpeciesID: MutableState<Int?>,
    private val motherSplits: MutableState<Set<String>>,
    private val fatherSplits: MutableState<Set<String>>,
    private val calculationGeneration: MutableState<Int>,
    private val hasCalculated: MutableState<Boolean>,
    private val results: MutableState<List<PairingResult>>,
    private val maleResults: MutableState<List<PairingResult>>,
    private val femaleResults: MutableState<List<PairingResult>>,
    private val motherGeneSummary: MutableState<String>,
    private val fatherGeneSummary: MutableState<String>,
    private val quakerAssumptionHint: MutableState<String>,
    private val motherColor: MutableState<String>,
    private val bestFatherSuggestion: MutableState<PairingSuggestion>,
    private val activePlumageRole: MutableState<PairingPlumageRole?>,
    private val fatherColor: MutableState<String>,
    private val bestMotherSuggestion: MutableState<PairingSuggestion>
) {
    @Composable
    fun Content(scope: LazyItemScope) {
        PairingMiniCard(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalPadding = 16.dp,
            content = {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        PairingSectionTitle("配对设置")
                        // While loading is true only the loading text is shown, so none of the
                        // pickers or sections exist and no callback can change state.
                        if (isLoading.value) {
                            Text("正在加载配对数据...", color = PkTheme.secondaryText, fontSize = 14.sp)
                        } else {
                            // The shown value comes from the constructor's selectedSpecies, but
                            // the options come from species state. onSelect maps the name back to
                            // an id by first match: if two species share a name the first one
                            // wins, and an unmatched name sets the id to null. It then resets both
                            // split sets and every result and summary field.
                            PairingMenuRow(
                                title = "物种",
                                value = selectedSpecies?.name ?: "请选择",
                                options = species.value.map { it.name },
                                onSelect = { name ->
                                    selectedSpeciesID.value = species.value.firstOrNull { it.name == name }?.id
                                    motherSplits.value = emptySet()
                                    fatherSplits.value = emptySet()
                                    // Changing the species invalidates any earlier calculation
                                    calculationGeneration.value += 1
                                    hasCalculated.value = false
                                    results.value = emptyList()
                                    maleResults.value = emptyList()
                                    femaleResults.value = emptyList()
                                    motherGeneSummary.value = ""
                                    fatherGeneSummary.value = ""
                                    quakerAssumptionHint.value = ""
                                }
                            )
                            // Keeps only the options whose id is in motherSplits, in option-list
                            // order rather than set order, so ids with no matching option are
                            // dropped. The mother section shows the best father suggestion.
                            PairingPlumageSection(
                                role = PairingPlumageRole.Mother,
                                color = motherColor.value,
                                mutations = motherSplitOptions.filter { motherSplits.value.contains(it.id) }.map { it.name },
                                suggestionTitle = "最佳公鸟配对建议",
                                suggestion = bestFatherSuggestion.value,
                                onOpen = { activePlumageRole.value = PairingPlumageRole.Mother }
                            )
                            // The father side filters splitOptions instead of motherSplitOptions
                            // and shows the best mother suggestion.
                            PairingPlumageSection(
                                role = PairingPlumageRole.Father,
                                color = fatherColor.value,
                                mutations = splitOptions.filter { fatherSplits.value.contains(it.id) }.map { it.name },
                                suggestionTitle = "最佳母鸟配对建议",
                                suggestion = bestMotherSuggestion.value,
                                onOpen = { activePlumageRole.value = PairingPlumageRole.Father }
                            )
                            // Skips null parts before joining, so scope "A" with a null notice
                            // gives just "A". A null config still renders an empty Text.
                            Text(
                                text = listOfNotNull(config?.scope, config?.notice).joinToString("\n"),
                                color = PkTheme.secondaryText,
                                fontSize = 12.sp,
                                lineHeight = 18.sp
                            )
                            // The card appears only for a non-blank hint, so the species reset,
                            // which sets the hint to "", hides it even if the gene summaries were
                            // set separately.
                            if (quakerAssumptionHint.value.isNotBlank()) {
                                PairingGeneModelCard(
                                    motherGeneSummary = motherGeneSummary.value,
                                    fatherGeneSummary = fatherGeneSummary.value,
                                    quakerAssumptionHint = quakerAssumptionHint.value
                                )
                            }
                        }
                    }
            }
        )
    }
}
