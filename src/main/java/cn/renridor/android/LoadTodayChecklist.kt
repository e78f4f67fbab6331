/*
 * Fetches today's checklist items, forwarding the headers unchanged to the client.
 */
package cn.renridor.android

internal suspend fun loadTodayChecklist(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
): List<TodayChecklistItem> = client.fetchTodayChecklist(headers)
