/*
 * Loads the incubation eggs by passing the headers to the API client's fetch call.
 */
package cn.renridor.android

internal suspend fun loadIncubationEggs(apiClient: RenriDorApiClient, headers: CompatibilityHeaders): List<IncubationEgg> = apiClient.fetchIncubationEggs(headers)
