package cn.renridor.android

private suspend fun loadWeightTrends(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
): StatisticsWeightTrendsPayload = client.fetchStatisticsWeightTrends(
    headers = headers,
    includeArchived = true,
)
