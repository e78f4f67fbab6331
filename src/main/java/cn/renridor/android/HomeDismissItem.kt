/*
 * Marks one notification item in the experience inbox by its negated id, ignoring failures.
 */
package cn.renridor.android

internal suspend fun homeDismissItem(
    client: RenriDorApiClient,
    user: AppUser,
    item: HomeLocalNotificationItem,
) {
    runCatching {
        client.markExperienceInbox(
            headers = CompatibilityHeaders.from(user),
            ids = listOf(-item.id),
        )
    }
}
