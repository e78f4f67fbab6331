/*
 * Renders the pairing calculator's start button as a lazy list item with 20 dp horizontal padding.
 * When needsMembership is false, a click launches pairingCalculatorScreenCalculate on the caller's
 * coroutine scope and passes along the selected species, config, API client, user and every
 * mutable state holder. When needsMembership is true, the click only sets
 * calculationNeedsMembership. The caller owns all of these state holders, so this item keeps no
 * state of its own.
 */
package cn.renridor.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.PairingCalculatorButtonItem(
    colorOptions: List<String>,
    needsMembership: Boolean,
    scope: CoroutineScope,
    selectedSpecies: ParrotSpeciesOption?,
    config: PairingPlumageConfig?,
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    isCalculating: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    calculationNeedsMembership: MutableState<Boolean>,
    motherColor: MutableState<String>,
    fatherColor: MutableState<String>,
    calculationGeneration: MutableState<Int>,
    hasCalculated: MutableState<Boolean>,
    results: MutableState<List<PairingResult>>,
    maleResults: MutableState<List<PairingResult>>,
    femaleResults: MutableState<List<PairingResult>>,
    message: MutableState<String?>,
    motherSplits: MutableState<Set<String>>,
    fatherSplits: MutableState<Set<String>>,
    selectedSpeciesId: MutableState<Int?>
) {
    Box(
        modifier = Modifier.padding(
            horizontal = 20.dp
        )
    ) {
        // The button is enabled only when nothing is loading, no calculation is running and
        // colorOptions is not empty. Its label also switches on isCalculating.
        PairingGradientButton(
            text = if (isCalculating.value) "\u8ba1\u7b97\u4e2d\u2026" else "\u5f00\u59cb\u8ba1\u7b97",
            enabled = !isLoading.value && !isCalculating.value && colorOptions.isNotEmpty(),
            onClick = {
                if (!needsMembership) {
                    // The calculation runs as a coroutine in the supplied scope, so its lifetime
                    // follows that scope and not this click handler.
                    scope.launch {
                        pairingCalculatorScreenCalculate(selectedSpecies, config, apiClient, currentUser, isCalculating, motherColor, fatherColor, calculationGeneration, hasCalculated, results, maleResults, femaleResults, message, motherSplits, fatherSplits, selectedSpeciesId, calculationNeedsMembership)
                    }
                } else {
                    // Calculation is members-only: flag it instead of calculating
                    calculationNeedsMembership.value = true
                }
            }
        )
    }
}
