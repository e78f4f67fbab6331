package cn.renridor.android

/**
 * Fetches one record detail.
 * 拉取一条记录详情。
 */
internal suspend fun fetchRecordDetailFor(
    apiClient: RenriDorApiClient,
    route: RecordRoute,
    headers: CompatibilityHeaders,
): RecordDetailPayload = apiClient.fetchRecordDetail(route.id, route.type, headers)
