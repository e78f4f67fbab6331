package cn.renridor.android

import android.content.Context

/**
 * The stored notifications with the experience inbox put in, kept and returned, as
 * refreshHomeNotifications puts them into its state.
 */
private suspend fun reloadHomeNotifications(
    context: Context,
    client: RenriDorApiClient,
    user: AppUser,
    headers: CompatibilityHeaders,
): List<HomeLocalNotificationItem> =
    persistHomeNotifications(context, injectExperienceNotifications(context, client, headers, decodeHomeNotifications(context)))
