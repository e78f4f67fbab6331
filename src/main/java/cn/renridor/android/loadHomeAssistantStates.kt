/*
 * Returns the Home Assistant states list straight from the API client.
 */
package cn.renridor.android

internal suspend fun loadHomeAssistantStates(
    client: RenriDorApiClient,
    headers: CompatibilityHeaders
): List<HomeAssistantState> {
    return client.fetchHomeAssistantStates(headers)
}
