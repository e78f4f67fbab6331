/*
 * Writes the notification list to the "home_notifications" preferences as one JSON array under
 * "items". It returns the same trimmed list, so the caller can show exactly what was saved.
 */
package cn.renridor.android

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** Keeps the newest 100 notifications on the phone, newest first, and returns what was kept. */
internal fun persistHomeNotifications(context: Context, items: List<HomeLocalNotificationItem>): List<HomeLocalNotificationItem> {
    // Sorting happens before take(100), so when there are 101 items the oldest one is dropped.
    val kept = items.sortedByDescending { it.createdAt }.take(100)
    val json = JSONArray(
        kept.map {
            JSONObject().put("id", it.id).put("type", it.type).put("title", it.title).put("description", it.description)
                .put("parrot_name", it.parrotName).put("time", it.time).put("unread", it.unread).put("created_at", it.createdAt)
                .put("announcement_id", it.announcementID).put("route", it.route)
        },
    )
    // apply() writes in the background and does not report failure; the kept list is returned
    // right away.
    context.getSharedPreferences("home_notifications", Context.MODE_PRIVATE).edit().putString("items", json.toString()).apply()
    return kept
}
