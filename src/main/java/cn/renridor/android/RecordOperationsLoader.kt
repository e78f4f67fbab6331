/*
 * Loads a record's operation history into Compose state, replacing it with an empty list when the
 * request fails instead of reporting an error.
 */
package cn.renridor.android

import androidx.compose.runtime.MutableState

internal suspend fun loadRecordOperations(
    apiClient: RenriDorApiClient,
    route: RecordRoute,
    currentUser: AppUser?,
    operations: MutableState<List<RecordOperationItem>>,
) {
    operations.value = runCatching {
        apiClient.fetchRecordOperations(route.id, route.type, CompatibilityHeaders.from(currentUser))
    }.getOrElse { emptyList() }
}
