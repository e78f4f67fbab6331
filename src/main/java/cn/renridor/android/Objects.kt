package cn.renridor.android

import org.json.JSONObject

/**
 * The objects of the array under key; entries that are not objects and a missing array give none.
 */
internal fun objects(value: JSONObject?, key: String): List<JSONObject> {
    val array = value?.optJSONArray(key) ?: return emptyList()
    return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
}

/** The objects of this object's array under key, as objects(value, key). */
@JvmName("objectsOf")
internal fun JSONObject.objects(key: String): List<JSONObject> = objects(this, key)
