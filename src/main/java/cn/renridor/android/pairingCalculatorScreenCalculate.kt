/*
 * Runs one pairing calculation and writes the priced results into the screen's states.
 * calculationGeneration numbers each run. A run only writes results if it is still the newest run
 * and selectedSpeciesId still matches its species. isCalculating is raised for the request and
 * lowered in finally.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt

/**
 * Asks the server to cross the chosen parents and shows all, male and female young, each with its market
 * reference price. Refused without both colours. A species change or a newer run meanwhile drops the answer;
 * a membership refusal raises the membership prompt instead of a message.
 */
internal suspend fun pairingCalculatorScreenCalculate(
    selectedSpecies: ParrotSpeciesOption?,
    config: PairingPlumageConfig?,
    apiClient: RenriDorApiClient,
    currentUser: AppUser?,
    isCalculating: MutableState<Boolean>,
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
    selectedSpeciesId: MutableState<Int?>,
    calculationNeedsMembership: MutableState<Boolean>,
) {
    // Both early refusals set a message and return before the generation is bumped or
    // isCalculating is raised.
    if (selectedSpecies == null || config == null) {
        message.value = "无法计算：请先选择有羽色数据的物种"
        return
    }
    if (motherColor.value.isBlank() || fatherColor.value.isBlank()) {
        message.value = "无法计算：请先选择母鸟和公鸟的颜色"
        return
    }
    // Bumping the generation before the request makes any run still in flight stale.
    val generation = calculationGeneration.value + 1
    calculationGeneration.value = generation
    isCalculating.value = true
    message.value = null
    val headers = CompatibilityHeaders.from(currentUser)
    try {
        val payload = apiClient.calculatePairing(
            selectedSpecies.id, motherColor.value, fatherColor.value,
            motherSplits.value.toList(), fatherSplits.value.toList(), headers,
        )
        // A failed price lookup becomes an empty list, so the young are still shown, just without
        // prices.
        val prices = runCatching { apiClient.fetchMarketPrices(selectedSpecies.name, headers) }.getOrDefault(emptyList())
        fun List<PairingResultPayload>.priced() = map { result ->
            val price = pairingReferencePrice(prices, result.label)
            // The price is rounded to whole yuan, so 1234.6 shows as ¥1235. A colour with no
            // market entry gets no price text.
            PairingResult(result.label, result.prob, result.geneSummary, price?.let { "参考价 ¥${it.roundToInt()}" })
        }
        val output = PairingCalculationOutput(payload.results.priced(), payload.male.priced(), payload.female.priced())
        // Both the newest-run check and the species check must pass, otherwise the finished output
        // is dropped.
        if (calculationGeneration.value == generation && selectedSpeciesId.value == selectedSpecies.id) {
            results.value = output.results
            maleResults.value = output.male
            femaleResults.value = output.female
            hasCalculated.value = true
        }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so that it is not shown as an error.
        throw error
    } catch (error: Exception) {
        // Errors from a stale run are not shown.
        if (calculationGeneration.value == generation) {
            // A message mentioning membership raises calculationNeedsMembership instead of setting
            // the message.
            if (error.message.orEmpty().contains("会员")) calculationNeedsMembership.value = true
            else message.value = error.message ?: "计算失败"
        }
    } finally {
        // This runs after success, error or cancellation.
        isCalculating.value = false
    }
}
