/*
 * Fetches parrots from the API, sending headers built from the user.
 */
package cn.renridor.android

internal suspend fun fetchShellParrots(
    apiClient: RenriDorApiClient,
    user: AppUser
): List<ParrotSummary> = run { apiClient.fetchParrots(1, 100, CompatibilityHeaders.from(user)) }
