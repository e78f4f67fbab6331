package cn.renridor.android

import org.json.JSONObject

/**
 * Reads the update manifest: versionCode, versionName, apkUrl and the notes lines.
 */
internal fun parseAndroidRelease(json: String): AndroidRelease {
    val manifest = JSONObject(json)
    val notes = manifest.optJSONArray("notes")
    return AndroidRelease(
        versionCode = manifest.getLong("versionCode"),
        versionName = manifest.getString("versionName"),
        apkUrl = manifest.getString("apkUrl"),
        notes = List(notes?.length() ?: 0) { notes!!.getString(it) },
    )
}
