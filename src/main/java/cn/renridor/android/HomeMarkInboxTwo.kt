/*
 * Calls markExperienceInbox with both clear and clearAll set, discarding failures.
 */
package cn.renridor.android

internal suspend fun homeMarkInboxTwo(client: RenriDorApiClient, user: AppUser) {
    runCatching { client.markExperienceInbox(CompatibilityHeaders.from(user), clear = true, clearAll = true) }
}
