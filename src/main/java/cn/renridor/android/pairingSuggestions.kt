package cn.renridor.android

/**
 * The best mate for each parent: of the species' colours, the one whose young with that parent fetch the highest
 * expected average price; [average] is that of the pair as chosen. A mate is null when no cross has a priced young.
 */
internal suspend fun pairingSuggestions(
    apiClient: RenriDorApiClient,
    headers: CompatibilityHeaders,
    species: ParrotSpeciesOption,
    motherColor: String,
    fatherColor: String,
    motherSplits: List<String>,
    fatherSplits: List<String>,
    colorOptions: List<String>,
    results: List<PairingResult>,
): PairingSuggestionOutput {
    val prices = apiClient.fetchMarketPrices(species.name, headers)
    suspend fun best(cross: suspend (String) -> PairingCalculationPayload): PairingSuggestion? =
        colorOptions.map { color ->
            PairingSuggestion(color, pairingExpectedPrice(cross(color).results.map { PairingResult(it.label, it.prob) }, prices))
        }.maxByOrNull { it.value }?.takeIf { it.value > 0 }
    return PairingSuggestionOutput(
        father = best { apiClient.calculatePairing(species.id, motherColor, it, motherSplits, emptyList(), headers) },
        mother = best { apiClient.calculatePairing(species.id, it, fatherColor, emptyList(), fatherSplits, headers) },
        average = pairingExpectedPrice(results, prices),
    )
}
