/*
 * Calls markExperienceInbox with clear set, and discards any failure.
 */
package cn.renridor.android

internal suspend fun homeMarkInboxOne(client: RenriDorApiClient, user: AppUser) {
    runCatching { client.markExperienceInbox(CompatibilityHeaders.from(user), clear = true) }
}
