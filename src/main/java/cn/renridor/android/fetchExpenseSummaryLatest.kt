/*
 * Fetches the expense summary from the API client, supplying only headers.
 */
package cn.renridor.android

internal suspend fun fetchExpenseSummaryLatest(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders
): ExpenseSummaryPayload {
    return client.fetchExpenseSummary(headers = headers)
}
