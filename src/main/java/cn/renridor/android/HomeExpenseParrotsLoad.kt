/*
 * Loads page one of the user's parrots into Compose state; a failed fetch stores an empty list.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

suspend fun loadHomeExpenseParrots(
    apiClient: RenriDorApiClient,
    currentUser: AppUser,
    homeExpenseParrots: MutableState<List<ParrotSummary>>
) {
    homeExpenseParrots.value = loadResult { apiClient.fetchParrots(page = 1, headers = CompatibilityHeaders.from(currentUser)) }.getOrDefault(emptyList())
}
