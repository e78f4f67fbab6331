/*
 * Requests all summaries for a record type, sent as its lowercase name, with headers built from
 * the user.
 */
package cn.renridor.android

import java.util.Locale

internal suspend fun fetchRecordSummaries(
    client: RenriDorApiClient,
    recordType: RecordDraftType,
    user: AppUser,
) = client.fetchAllRecordSummaries(recordType.name.lowercase(Locale.ROOT), CompatibilityHeaders.from(user))
