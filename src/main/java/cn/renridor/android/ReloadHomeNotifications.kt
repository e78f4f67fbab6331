package cn.renridor.android

import android.content.Context

/**
 * Delegates unchanged to refreshHomeNotifications with the same context, client, user and headers.
 */
private suspend fun reloadHomeNotifications(
    context: Context,
    client: RenriDorApiClient,
    user: AppUser,
    headers: CompatibilityHeaders,
): List<HomeLocalNotificationItem> = refreshHomeNotifications(context, client, user, headers)
