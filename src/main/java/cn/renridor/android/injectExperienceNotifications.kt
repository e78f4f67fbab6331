package cn.renridor.android

import android.content.Context

/**
 * Puts the cloud's experience inbox into the stored notifications under negative ids (message 7 is
 * -7), replacing the inbox messages stored before. When the inbox can't be read, [stored] stays.
 */
internal suspend fun injectExperienceNotifications(
    context: Context,
    client: RenriDorApiClient,
    headers: CompatibilityHeaders,
    stored: List<HomeLocalNotificationItem>,
): List<HomeLocalNotificationItem> {
    val messages = loadResult { client.fetchExperienceInbox(headers) }.getOrNull()?.optJSONArray("items") ?: return stored
    val inbox = (0 until messages.length()).mapNotNull { index ->
        val message = messages.optJSONObject(index) ?: return@mapNotNull null
        HomeLocalNotificationItem(
            id = -message.optLong("id"),
            type = message.optNullableString("type") ?: "system",
            title = message.optString("title"),
            description = message.optString("content"),
            parrotName = "",
            time = "",
            unread = !message.optBoolean("read"),
            createdAt = message.optString("created_at"),
            announcementID = null,
            route = message.optNullableString("route"),
        )
    }
    return stored.filter { it.id > 0 } + inbox
}
