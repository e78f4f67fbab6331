package cn.renridor.android

/**
 * Fetches record operations.
 * 拉取记录操作轨迹。
 */
internal suspend fun fetchRecordOperationsFor(
    apiClient: RenriDorApiClient,
    route: RecordRoute,
    headers: CompatibilityHeaders,
): List<RecordOperationItem> = apiClient.fetchRecordOperations(route.id, route.type, headers)
