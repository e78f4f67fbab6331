/*
 * Fetches Home Assistant history for the state's entity and keeps only each point's v, in point
 * order.
 */
package cn.renridor.android

internal suspend fun loadHistoryValues(
    client: RenriDorApiClient,
    state: HomeAssistantState,
    headers: CompatibilityHeaders
): List<Double> {
    val payload = client.fetchHomeAssistantHistory(
        state.entityId,
        24,
        30,
        headers
    )
    // No points gives an empty list.
    return payload.points.map { it.v }
}
