/*
 * Runs the whole save in one launched coroutine, with the price fetch and the record creation
 * inside one runCatching. A failure in either call skips the tab switch and the reload, and only
 * sets message. isSaving is raised before the launch and lowered after either branch, so it covers
 * the whole attempt.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the shown results as a pairing record, with the splits by name and the young's expected average
 * price from the market list; then opens the records tab and reloads it.
 */
internal fun savePairing(
    selectedSpecies: ParrotSpeciesOption?,
    scope: CoroutineScope,
    results: MutableState<List<PairingResult>>,
    isSaving: MutableState<Boolean>,
    message: MutableState<String?>,
    apiClient: RenriDorApiClient,
    config: PairingPlumageConfig,
    currentUser: AppUser,
    motherColor: MutableState<String>,
    fatherColor: MutableState<String>,
    motherSplits: MutableState<Set<String>>,
    fatherSplits: MutableState<Set<String>>,
    isRecordsLoading: MutableState<Boolean>,
    records: MutableState<List<PairingRecordItem>>,
    selectedTab: MutableState<String>,
) {
    // Without a species, nothing is sent and isSaving is left as it was.
    val species = selectedSpecies ?: return
    isSaving.value = true
    // Clears the last outcome so that only this attempt's message shows.
    message.value = null
    scope.launch {
        val headers = CompatibilityHeaders.from(currentUser)
        runCatching {
            // Prices are fetched first because the expected average price is worked out from them
            // together with the current results.
            val prices = apiClient.fetchMarketPrices(species.name, headers)
            apiClient.createPairingRecord(
                CreatePairingRequest(
                    species = species.name,
                    motherColor = motherColor.value,
                    fatherColor = fatherColor.value,
                    motherSplits = PairingEngine.splitLabels(config, motherSplits.value.toList()),
                    fatherSplits = PairingEngine.splitLabels(config, fatherSplits.value.toList()),
                    expectedAveragePrice = pairingExpectedPrice(results.value, prices),
                    results = results.value.map { PairingResultPayload(it.label, it.probability) },
                ),
                headers,
            )
        }.onSuccess {
            message.value = "配对已保存"
            selectedTab.value = "records"
            `PairingCalculatorScreen$loadRecords`(scope, isRecordsLoading, apiClient, currentUser, records, message)
        }.onFailure { message.value = it.message ?: "保存失败" }
        // Reached after success or failure alike, so the busy flag is released either way.
        isSaving.value = false
    }
}
