/*
 * Reads stored notifications, merges in experience notifications fetched through the client,
 * persists the merged list and publishes it to Compose state.
 */
package cn.renridor.android

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun refreshHomeNotifications(
    context: Context,
    client: RenriDorApiClient,
    user: AppUser,
    homeNotificationsState: MutableState<List<HomeLocalNotificationItem>>
) {
    val headers = CompatibilityHeaders.from(user)
    val stored = decodeHomeNotifications(context)
    val merged = injectExperienceNotifications(context, client, headers, stored)
    // The state takes the list persistHomeNotifications returns, not merged itself.
    homeNotificationsState.value = persistHomeNotifications(context, merged)
}
