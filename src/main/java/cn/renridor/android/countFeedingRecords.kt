/*
 * Counts one day's feeding records by passing today as both range bounds.
 */
package cn.renridor.android

internal suspend fun countFeedingRecords(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
    today: String
): Int {
    return client.fetchFeedingRecordCount(headers, today, today)
}
