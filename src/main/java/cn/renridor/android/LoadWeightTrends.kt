/*
 * Fetches weight trend statistics, always calling the client with includeArchived set to true.
 */
package cn.renridor.android

internal suspend fun loadWeightTrends(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
): StatisticsWeightTrendsPayload = client.fetchStatisticsWeightTrends(
    headers = headers,
    includeArchived = true,
)
