/*
 * Loads the parrot list and then the recent records, one after the other, and returns both as a
 * pair.
 */
package cn.renridor.android

internal suspend fun loadCoreResult(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders
): Pair<List<ParrotSummary>, RecentRecordsPayload> {
    // parrotCount holds the List<ParrotSummary> that becomes the pair's first element.
    val parrotCount = client.fetchParrots(1, 100, headers)
    val recentRecords = client.fetchRecentRecords(8, headers)
    return parrotCount to recentRecords
}
