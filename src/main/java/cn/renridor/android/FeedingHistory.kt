/*
 * Maintains the feeding history event list by combining the latest events from snapshot polls with
 * older pages loaded through append. Until a page is appended, snapshot rebuilds the list from the
 * poll's first 20 events and its paging cursor. Once the list is expanded, polls are merged into
 * the loaded list, so older pages are kept.
 */
package cn.renridor.android

import org.json.JSONArray
import org.json.JSONObject

object FeedingHistory {
    private fun events(value: JSONObject): List<JSONObject> {
        val array = value.optJSONArray("events") ?: return emptyList()
        return (0 until array.length()).map(array::getJSONObject)
    }

    /**
     * Events are keyed by historyId when positive, else by source and id. Newer comes first, so it
     * wins duplicates. The result is sorted descending by historyId, then by at, so a historyId of
     * 0 sorts last.
     */
    private fun merge(older: List<JSONObject>, newer: List<JSONObject>): JSONArray {
        val seen = mutableSetOf<String>()
        val result = (newer + older).filter {
            val id = if (it.optLong("historyId") > 0) "h:${it.optLong("historyId")}"
            else "${it.optInt("source")}:${it.optInt("id")}"
            seen.add(id)
        }.sortedWith(
            compareByDescending<JSONObject> { it.optLong("historyId") }
                .thenByDescending { it.optLong("at") }
        )
        return JSONArray(result)
    }

    fun snapshot(previous: JSONObject, value: JSONObject): JSONObject {
        // Accepted replies and payloads without events leave the history unchanged.
        if (!value.has("events") || value.optBoolean("accepted")) return previous
        if (previous.optBoolean("expanded")) {
            return JSONObject(previous.toString())
                .put("events", merge(events(previous), events(value).take(20)))
        }
        val history = value.optJSONObject("eventHistory") ?: JSONObject()
        return JSONObject()
            .put("events", JSONArray(events(value).take(20)))
            .put("hasMore", history.optBoolean("hasMore"))
            .put("nextBefore", history.optLong("nextBefore"))
    }

    /**
     * The page is passed as older, so held events win duplicates.
     */
    fun append(previous: JSONObject, page: JSONObject): JSONObject = JSONObject()
        .put("events", merge(events(page), events(previous)))
        .put("hasMore", page.optBoolean("hasMore"))
        .put("nextBefore", page.optLong("nextBefore"))
        .put("expanded", true)
}
