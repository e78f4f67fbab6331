/*
 * Reads a JSON array string stored under "items" in the "home_notifications" preferences and maps
 * each element to a HomeLocalNotificationItem.
 */
package cn.renridor.android

import android.content.Context
import org.json.JSONArray

/** The home notifications kept on the phone by persistHomeNotifications; unreadable entries are skipped. */
internal fun decodeHomeNotifications(context: Context): List<HomeLocalNotificationItem> {
    // With nothing stored, the result is an empty list.
    val stored = context.getSharedPreferences("home_notifications", Context.MODE_PRIVATE).getString("items", null) ?: return emptyList()
    // Text that is not a JSON array reads as an empty array, so it also gives an empty list and
    // not an exception.
    val items = runCatching { JSONArray(stored) }.getOrDefault(JSONArray())
    return (0 until items.length()).mapNotNull { index ->
        val item = items.optJSONObject(index) ?: return@mapNotNull null
        HomeLocalNotificationItem(
            id = item.optLong("id"),
            type = item.optString("type"),
            title = item.optString("title"),
            description = item.optString("description"),
            parrotName = item.optString("parrot_name"),
            time = item.optString("time"),
            unread = item.optBoolean("unread"),
            createdAt = item.optString("created_at"),
            announcementID = item.optNullableInt("announcement_id"),
            route = item.optNullableString("route"),
        )
    }
}
